/*
 * Shared loading logic for the Mobvista ad loaders. When property is 5 it first asks
 * MobvistaS2sHelper for a bid and reads the first price of the first bid group. It stores the
 * token, price and win/loss notice URLs, publishes the price as this source's ecpm, and compares
 * it with a competitor before calling the subclass's requestMobvistaAd; any other property calls
 * requestMobvistaAd directly. A lost comparison or a failed bid request leads to loadNext, a fail
 * stat and the loss notice, while a win only sets winNotified so subclasses send the win notice
 * later from their show callbacks.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ActivityUtils;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.core.IAdListener2;
import com.xmiles.sceneadsdk.adcore.core.IAdListenerProxy;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.adcore.core.bean.ErrorInfo;
import com.xmiles.sceneadsdk.base.net.NetCallback;
import com.xmiles.sceneadsdk.base.net.NetRequest;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;
import com.xmiles.sceneadsdk.mobvistacore.MobvistaS2sHelper;
import com.xmiles.sceneadsdk.mobvistacore.mobvistaSource;

import java.util.List;

/**
 * Subclasses supply requestMobvistaAd and the ad source type; the bid fields below are written
 * only on the s2s path and read by subclasses to choose between their plain and bid handlers.
 */
public abstract class MobvistaBaseLoader extends AdLoader {

    protected Activity currentActivity;

    /**
     * Stored only by compareGroupAdLoaderEcpm when an s2s price is already known; applyS2sBid
     * repeats the comparison against it after storing a new price.
     */
    private AdLoader competitorLoader;

    /**
     * Written only by applyS2sBid; subclasses load through their bid handlers when it is non-empty
     * and through their plain handlers otherwise.
     */
    protected String bidToken;

    /**
     * Null until a bid price is parsed, and while null compareGroupAdLoaderEcpm does not compete
     * at all.
     */
    protected Double s2sPrice;

    /**
     * reportWinNotice and reportLossNotice send nothing while their URL is null.
     */
    protected String winNoticeUrl;

    protected String lossNoticeUrl;

    /**
     * Set by biddingECPMWin in s2s mode; reportWinNotice sends only after this is true, so the win
     * notice needs both a comparison win and a later show callback.
     */
    protected boolean winNotified;


    public MobvistaBaseLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                              IAdListener adListener, AdWorkerParams params, String appId) {
        super(context, adSource,
                positionConfigItem, adListener, params, appId);

        // 优先取上下文对应的Activity，取不到则使用栈顶Activity
        currentActivity = ActivityUtils.getActivityByContext(context);
        if (currentActivity == null) {
            currentActivity = ActivityUtils.getTopActivity();
        }
    }


    /**
     * s2s 模式下先通过接口获取报价，再加载广告
     */
    @Override
    protected void loadAfterInit() {

        // s2s情况
        if (property == 5) {
            // Each stage of the reply is handed to AsyncRunner and first checks isTimeOut, so a
            // reply arriving after the load timed out is dropped without requesting an ad or
            // recording a stat.
            MobvistaS2sHelper.getInstance().requestS2sBid(
                    ((mobvistaSource) getSource()).getAppId(), this.params, getAdSourceType(), this.positionId,
                    BidManager.getBuyerUid(this.context), new NetCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // The helper must deliver an S2sResponse here, otherwise the cast
                            // throws ClassCastException.
                            S2sResponse response = (S2sResponse) data;
                            handleS2sParsed(response);
                        }


                        public void handleS2sParsed(final S2sResponse response) {
                            AsyncRunner.execute(() -> parseS2sResponse(response));
                        }


                        private void parseS2sResponse(S2sResponse response) {
                            if (isTimeOut) {
                                return;
                            }

                            // This local shadows the bidToken field; the field changes only in
                            // applyS2sBid, after a price has been parsed.
                            String bidToken = response.bidToken;
                            List<S2sResponse.S2sBidGroup> bidGroups = response.bidGroups;
                            if (bidGroups == null || bidGroups.isEmpty()) {
                                // 没有报价，请求失败
                                postS2sFailure( response.errorMessage, "s2s获取价格失败");
                                return;
                            }

                            // Only the first group is read; any further groups are ignored.
                            S2sResponse.S2sBidGroup bidGroup = bidGroups.get(0);
                            final List<S2sResponse.S2sBidGroup.S2sBidItem> bidItems = bidGroup.bidItems;
                            if (bidItems == null || bidItems.isEmpty()) {
                                // 没有报价，请求失败
                                postS2sFailure( response.errorMessage, "s2s获取价格失败");
                                return;
                            }

                            // 只取第一个报价
                            S2sResponse.S2sBidGroup.S2sBidItem s2sBidItem = bidItems.get(0);
                            // A null or empty price counts as no bid, the same as an empty group
                            // list.
                            String priceSt = s2sBidItem.price;
                            if (TextUtils.isEmpty(priceSt)) {
                                // 价格为空，请求失败
                                postS2sFailure( response.errorMessage, "s2s获取价格失败");
                                return;
                            }


                            // A price such as "1.25" becomes 1.25. A non-numeric string makes
                            // parseDouble throw, and anything thrown inside applyS2sBid, including
                            // from the subclass's requestMobvistaAd, also lands in the catch and
                            // is reported as an s2s failure.
                            try {
                                Double price = Double.parseDouble(priceSt);
                                applyS2sBid(bidToken, price, s2sBidItem.winNoticeUrl, s2sBidItem.lossNoticeUrl);
                            }
                            catch (Exception tx) {
                                // 异常自然也失败
                                postS2sFailure( response.errorMessage, "s2s获取价格失败");
                            }
                        }


                        // The first argument becomes the prefix of the fail stat: the response's
                        // errorMessage on parse failures, "504" on a network failure.
                        private void postS2sFailure( final String code, final String msg) {
                            AsyncRunner.execute(() -> {
                                handleS2sFailure(code, msg);
                            } );
                        }

                        // Moves to the next loader, records the stat as "<code>-s2s请求失败，<msg>" and
                        // fires the loss notice, which sends only if a loss URL was stored before.
                        private void handleS2sFailure( String code, String msg) {
                            if (isTimeOut) {
                                return;
                            }

                            loadNext();
                            loadFailStat(code + "-s2s请求失败，" +  msg);
                            reportLossNotice();
                        }


                        @Override
                        public void onFail(final String msg) {
                            // For example, a message "timeout" gives the fail stat
                            // "504-s2s请求失败，timeout".
                            postS2sFailure(String.valueOf(504), msg);
                        }



                    }
            );

        }

        // 非s2s情况直接用普通加载方式取请求广告
        else {
            // bidToken is not set on this path, so subclasses take their plain handlers unless a
            // token was stored earlier.
            requestMobvistaAd();
        }
    }


    /**
     * Stores the bid and its notice URLs, publishes the price as ecpm, and only then requests the
     * ad. The order matters because compareGroupAdLoaderEcpm ignores calls while s2sPrice is null.
     */
    private void applyS2sBid(final String bidToken, final Double price, final String winNoticeUrl, final String lossNoticeUrl) {

        this.bidToken = bidToken;
        this.s2sPrice = price;
        this.winNoticeUrl = winNoticeUrl;
        this.lossNoticeUrl = lossNoticeUrl;

        // 先设置s2s的ecpm价格，无论是否需要竞争，后续计算竞争可以直接使用，无需再设置
        setCurADSourceEcpmPrice(this.s2sPrice);

        if (this.competitorLoader != null) {
            // A loss in this comparison sets biddingS2SFailed, calls loadNext and sends the loss
            // notice through biddingECPMLoss.
            compareGroupAdLoaderEcpm(this.competitorLoader);
        }

        // 如果竞价failed，则不往下走加载逻辑。
        if (!biddingS2SFailed) {
            // In this class biddingS2SFailed is set only by compareGroupAdLoaderEcpm, so a lost
            // comparison stops the ad request here.
            requestMobvistaAd();
        }
    }


    @Override
    public void compareGroupAdLoaderEcpm(AdLoader adLoader) {

        // 竞争时过滤本身
        if (this == adLoader) {
            return;
        }

        // 只有s2s模式且已拿到报价时才和其他代码位竞争
        if (property == 5 && this.s2sPrice != null) {
            // Remembered so that applyS2sBid can repeat the comparison when a price arrives later.
            this.competitorLoader = adLoader;

            // 结果是s2s比不过，那就直接返回结束
            if (this.competitorLoader.getEcpmByProperty() >= this.s2sPrice) {
                LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "-S2S加载模式，代码位："
                        + positionId + " 还未真正加载，但ecpm比不过：" + adLoader.getEcpmByProperty()
                        + "，比不过代码位平台：" + adLoader.getSource().getSourceType()
                        + "，二价的代码位：" + adLoader.getPositionId() + "，直接返回竞价失败"
                );

                // Example: with s2sPrice 3.0 and a competitor ecpm of 3.0, the >= test counts the
                // tie as a loss. The loader reports the loss, moves on with the stat
                // "505-S2S未填充前竞价失败" and marks biddingS2SFailed. A competitor ecpm of 2.9 changes
                // nothing here.
                biddingECPMLoss(adLoader);

                loadNext();
                loadFailStat("505-S2S未填充前竞价失败");
                // Set after loadNext; applyS2sBid reads it to skip requestMobvistaAd.
                biddingS2SFailed = true;
            }
        }

    }


    /**
     * Subclasses call this from their show or impression callbacks. It sends only in s2s mode,
     * with a stored URL, after a recorded win; the response handlers only log.
     */
    protected void reportWinNotice() {
        if (winNoticeUrl != null && property == 5 && winNotified) {

            LogUtils.logd("MOBVISITA_" + sceneAdId, "竞价成功回传：" + winNoticeUrl);
            final MobvistaBaseLoader self = this;
            ((NetRequest) NetRequest

                    .requestBuilder(SceneAdSdk.getApplication())
                    .url(winNoticeUrl)
                    .success(response -> self.onWinNoticeOk(response))
                    .fail(error -> self.onWinNoticeFail(error)).build()).request();
        }
    }


    /**
     * Both outcomes of a notice request are only logged; nothing retries and no state changes.
     */
    private void onWinNoticeOk(String reponse) {
        LogUtils.logd("MOBVISITA_" + sceneAdId, "竞价成功回传成功");
    }

    private void onWinNoticeFail(VolleyError error) {
        LogUtils.logd("MOBVISITA_" + sceneAdId, "竞价成功回传失败");
    }


    /**
     * Unlike the win notice it needs no flag. It is called on a comparison loss and on every s2s
     * failure, and stays silent when no loss URL was stored.
     */
    protected void reportLossNotice() {
        if (lossNoticeUrl != null && property == 5) {
            LogUtils.logd("MOBVISITA_" + sceneAdId, "竞价失败回传：" + lossNoticeUrl);
            final MobvistaBaseLoader self = this;
            ((NetRequest) NetRequest

                    .requestBuilder(SceneAdSdk.getApplication())
                    .url(lossNoticeUrl).success(response -> self.onLossNoticeOk(response))
                    .fail(error -> self.onLossNoticeFail(error)).build()).request();
        }
    }


    private void onLossNoticeOk(String reponse) {
        LogUtils.logd("MOBVISITA_" + sceneAdId, "竞价失败回传成功");
    }

    private void onLossNoticeFail(VolleyError error) {
        LogUtils.logd("MOBVISITA_" + sceneAdId, "竞价失败回传失败");
    }


    @Override
    protected void biddingECPMWin(AdLoader competitor) {
        super.biddingECPMWin(competitor);
        if (property == 5) {
            // 真正ui展示成功才算赢,固这里只是将状态置位，后续等展示成功回调再进行上报
            winNotified = true;
        }
    }

    @Override
    protected void biddingECPMLoss(AdLoader competitor) {
        super.biddingECPMLoss(competitor);

        if (property == 5) {
            // 输价格，上报竞价失败地址
            reportLossNotice();
        }
    }


    /**
     * Returns true for every Mobvista loader, in both s2s and plain mode.
     */
    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }


    /**
     * Called from loadAfterInit on the plain path or from applyS2sBid after a bid; implementations
     * pick the bid handler when bidToken is non-empty.
     */
    protected abstract void requestMobvistaAd();

    /**
     * Records the show-fail stat as "<code>-<message>" (code -1 and "no ad" give "-1-no ad"), then
     * notifies one listener callback.
     */
    protected void notifyShowFailed(int code, String message) {
        String msg = code + "-" + message;
        LogUtils.logi(AD_LOG_TAG, getClass().getSimpleName() + " onAdError " + msg);
        showFailStat(msg);


        // 通过反射判断core sdk是否支持带错误信息的新回调
        Class<?> IAdListenerProxy = null;
        Class<?> IadListener2 = null;
        // If the first class is missing, the second lookup is skipped and both stay null, so the
        // code falls to the no-argument callback on adListener.
        try {
            IAdListenerProxy = Class.forName("com.xmiles.sceneadsdk.adcore.core.IAdListenerProxy");
            IadListener2 = Class.forName("com.xmiles.sceneadsdk.adcore.core.IAdListener2");
        } catch (ClassNotFoundException e) {
            LogUtils.loge(null, "该版本不支持广告的 onAdShowFailed(ErrorInfo errorInfo) 新回调，建议更新core sdk");
        }

        // With a proxy listener the wrapped source listener is called directly: with an ErrorInfo
        // if it implements IAdListener2, otherwise through the no-argument callback. The proxy
        // itself is not notified on this branch.
        if (IAdListenerProxy != null && IadListener2 != null && adListener instanceof IAdListenerProxy) {
            IAdListener sourceAdListener = ((IAdListenerProxy) adListener).getSourceListener();
            if (sourceAdListener instanceof IAdListener2) {
                ((IAdListener2) sourceAdListener).onAdShowFailed(new ErrorInfo(code, message));
            } else if (sourceAdListener != null) {
                sourceAdListener.onAdShowFailed();
            }
        }
        // 不支持新回调时走旧回调
        else if (adListener != null) {
            adListener.onAdShowFailed();
        }
    }
}
