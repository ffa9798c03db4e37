/*
 * Provides the shared loading and bidding logic for GDT ad loaders, and subclasses supply loadAd
 * and reportBiddingLoss. When the position's property is S2S and the bidding switch is on,
 * loadAfterInit first asks GdtS2SBidApi for a bid. It stores the seat id, price and win/loss
 * notice URLs, compares against any competitor recorded by compareGroupAdLoaderEcpm, and only then
 * calls loadAd. Otherwise it clears the bid state and loads directly. Subclasses read s2sPrice,
 * seatId, biddingWon, adjustedEcpm and the notice URLs when an ad is received, shown or loses, and
 * the notices fill price, seat and loss-type macros into the stored URLs.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ActivityUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.data.result.AdStyleRenderWrapper;
import com.xmiles.sceneadsdk.adcore.ad.data.result.AdViewRenderWrapper;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdSourceTypeResolver;
import com.xmiles.sceneadsdk.adcore.ad.loader.config.BiddingConfig;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.ad.view.style.AdStyleRender;
import com.xmiles.sceneadsdk.adcore.ad.view.style.AdViewRender;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.net.NetRequest;
import com.xmiles.sceneadsdk.base.net.NetRequestCallback;
import com.xmiles.sceneadsdk.base.utils.device.SourceChannelUtils;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;
import com.xmiles.sceneadsdk.gdtcore.GDTSource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONObject;

public abstract class GdtAdLoader extends AdLoader {

    /**
     * Numeric codes compared against the inherited property and the configured S2S switch; only
     * PROPERTY_S2S and S2S_ON are tested in the code here.
     */
    public interface LoadMode {

        int PROPERTY_S2S = 5;

        int S2S_ON = 1;

        int MODE_3 = 3;

        int MODE_2 = 2;
        int MODE_4 = 4;

        int NONE = -1;
    }


    /**
     * Read once when the loader is constructed, so a later config change does not affect this
     * instance; every S2S branch below requires it to equal S2S_ON.
     */
    protected final int s2sSwitch = BiddingConfig.getInstance().getS2SSwitch();

    // 投放环境上下文
    protected Activity activity;

    // S2S竞价价格
    protected Double s2sPrice;

    /**
     * Seat id taken from the bid response token; a non-empty value makes subclasses use the S2S ad
     * constructor, and fallbackLoad clears it.
     */
    protected String seatId;

    /**
     * Placeholders that sendWinNotice and sendLossNotice substitute into the stored notice URLs.
     */
    private static final String AUCTION_PRICE_MACRO = "${AUCTION_PRICE}";

    private static final String AUCTION_LOSS_MACRO = "${AUCTION_LOSS}";
    private static final String AUCTION_SEAT_ID_MACRO = "${AUCTION_SEAT_ID}";

    // 竞胜url
    protected String winNoticeUrl;

    // 竞败url
    protected String lossNoticeUrl;

    /**
     * Set only by biddingECPMWin in S2S mode; subclasses check it before sending win notifications
     * on exposure.
     */
    protected boolean biddingWon;

    /**
     * Last competitor passed to compareGroupAdLoaderEcpm, kept so the comparison can be repeated
     * once the S2S price arrives.
     */
    private AdLoader competingLoader;

    /**
     * Second-price value from calcWinEcpm, already multiplied by 100, for example 1200 for a
     * competitor at 12.34 with a win offset of 0.5.
     */
    protected int adjustedEcpm;

    public GdtAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
        // Falls back to the top activity when the context is not an activity; activity can still
        // stay null, which turns off caching and makes the banner loader fail at load time.
        activity = ActivityUtils.getActivityByContext(context);
        if (activity == null) {
            activity = ActivityUtils.getTopActivity();
        }
    }

    // 真正发起广告加载
    protected abstract void loadAd();

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceTypeResolver.resolve(this);
    }

    /**
     * Casts the source to GDTSource, so a loader built with any other source type throws
     * ClassCastException here.
     */
    public String getAppId2() {
        GDTSource jadSource = (GDTSource) getSource();
        return jadSource.getAppId();
    }

    @Override
    public boolean isSupportCache() {
        return activity != null;
    }

    @Override
    protected void loadAfterInit() {
        // Only S2S positions with the switch on go through the bid request; both other branches
        // load at once without bid data.
        if (property == LoadMode.PROPERTY_S2S) {
            if (s2sSwitch == LoadMode.S2S_ON) { // 开
                // S2S竞价加载
                String token = GDTAdSdk.getGDTAdManger().getBuyerId();
                GdtS2SBidApi.getInstance().requestBid(getAppId2(), positionId, token, new NetRequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        BidResponse bidResponse = (BidResponse) response;
                        // Bid handling is posted through AsyncRunner instead of running inline in
                        // the network callback.
                        AsyncRunner.post(() -> handleResponse(bidResponse));
                    }

                    @Override
                    public void onFail(String message) {
                        dispatchFail(String.valueOf(504), message);
                    }

                    private void handleResponse(BidResponse response) {
                        // Results that arrive after the load timed out are dropped, so no second
                        // load or failure is reported.
                        if (isTimeOut) {
                            return;
                        }

                        // The response token, not a field of the bid, becomes the seat id later
                        // passed to the ad constructor.
                        String seatId = response.token;
                        List<BidResponse.SeatBid> seatBids = response.seatBids;
                        if (seatBids == null || seatBids.isEmpty()) {
                            String noBidReason = response.noBidReason;
                            dispatchFail(noBidReason, "s2s获取价格失败");
                            return;
                        }
                        // Only the first seat bid and its first bid are used; any others are
                        // ignored.
                        List<BidResponse.SeatBid.Bid> bids = seatBids.get(0).bids;
                        if (bids == null || bids.isEmpty()) {
                            String noBidReason = response.noBidReason;
                            dispatchFail(noBidReason, "s2s获取价格失败");
                            return;
                        }

                        BidResponse.SeatBid.Bid bid = bids.get(0);
                        String sPrice = bid.price;
                        if (sPrice != null) {
                            Double price = null;
                            try {
                                // The bid price is divided by 100, so "150" becomes 1.5; an
                                // unparsable price leaves price null and saveAuctionResult still
                                // runs, storing null as s2sPrice.
                                price = Double.parseDouble(sPrice) / 100.0;
                            } catch (Exception ignored) {
                            }
                            saveAuctionResult(seatId, price, bid.winUrl, bid.lossUrl);
                        } else {
                            String noBidReason = response.noBidReason;
                            dispatchFail(noBidReason, "s2s获取价格失败");
                        }
                    }

                    // Posts again through AsyncRunner, so a failure found in handleResponse runs
                    // one posted step after the response handling.
                    private void dispatchFail(String code, String message) {
                        AsyncRunner.post(() -> handleFail(code, message));
                    }

                    private void handleFail(String code, String message) {
                        if (isTimeOut) {
                            return;
                        }
                        // Moves on with loadNext, records the failure and sends a loss notice with
                        // an empty seat and loss type 4; that notice goes out only if a loss URL
                        // was stored earlier.
                        loadNext();
                        loadFailStat(code + "-s2s请求失败，" + message);
                        sendLossNotice("", 0, 4);
                    }
                });
            } else {
                fallbackLoad();
            }
        } else {
            fallbackLoad();
        }
    }

    /**
     * 设置广告源最终获得的ecpm值
     */
    protected void applyEcpm(int ecpm, String ecpmLevel) {
        // With S2S on, the stored bid price is used and a null price leaves the ecpm unset; with
        // S2S off, -1 means no value and otherwise 250 becomes 2.5; outside S2S the ecpmLevel
        // string is parsed as the price itself, and a null or non-numeric level is ignored.
        if (property == LoadMode.PROPERTY_S2S) { // S2S竞价加载
            if (s2sSwitch == LoadMode.S2S_ON) { // 开
                if (s2sPrice != null) {
                    setCurADSourceEcpmPrice(s2sPrice);
                }
            } else { // 关
                if (ecpm != -1) {
                    double price = (double) ecpm / 100.0;
                    setCurADSourceEcpmPrice(price);
                }
            }
        } else {
            // 竞价价格取广告源返回的价格等级
            try {
                double price = Double.valueOf(ecpmLevel);
                setCurADSourceEcpmPrice(price);
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    protected AdStyleRender wrapperRender(AdStyleRender render) {
        return new AdStyleRenderWrapper(render);
    }

    @Override
    protected AdViewRender wrapperRender(AdViewRender render) {
        return new AdViewRenderWrapper(render);
    }

    protected RewardVideoAD createRewardVideoAd(Context context, String appId, RewardVideoADListener adListener, String adm) {
        // 创建 RewardVideoAD 对象
        RewardVideoAD rewardVideoAD;
        // An empty or null adm builds a plain ad; a non-empty adm goes to the five-argument
        // constructor together with true.
        if (TextUtils.isEmpty(adm)) {
            rewardVideoAD = new RewardVideoAD(context, appId, adListener);
        } else {
            rewardVideoAD = new RewardVideoAD(context, appId, adListener, true, adm);
        }
        // 向 RewardVideoAD 对象设置服务器端验证 options
        rewardVideoAD.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setUserId(makeRewardCallbackUserid()) // 设置透传参数为 UserID
                .setCustomData(makeRewardCallbackExtraData()) // 设置透传参数为 ExtraData
                .build()
        );
        return rewardVideoAD;
    }

    protected ExpressRewardVideoAD createExpressRewardVideoAd(Context context, String placementId, ExpressRewardVideoAdListener listener) {
        ExpressRewardVideoAD videoAD = new ExpressRewardVideoAD(context, placementId, listener);
        // 向 ExpressRewardVideoAD 对象设置服务器端验证 options
        videoAD.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setUserId(makeRewardCallbackUserid()) // 设置透传参数为 UserID
                .setCustomData(makeRewardCallbackExtraData()) // 设置透传参数为 ExtraData
                .build()
        );
        return videoAD;
    }



    /**
     * 把广告商信息写入统计数据
     */
    @Override
    protected void setAdvertisersEvent() {
        // Declared outside the try so the finally block can still copy whatever keys were put
        // before an exception.
        JSONObject source = null;
        try {
            JSONObject jsonObject = (JSONObject) getAdvertisersInformation();
            if (jsonObject == null) {
                return;
            }

            source = new JSONObject();
            source.put("developer_name", jsonObject.optString("corporation_name", null));
            source.put("desc", jsonObject.optString("desc", null));
            source.put("title", jsonObject.optString("txt", null));
            // The ext field holds a nested JSON string; a missing ext parses as an empty object,
            // so package and app name stay absent, while a malformed ext throws and leaves only
            // developer, desc and title in source.
            jsonObject = new JSONObject(jsonObject.optString("ext", "{}"));
            source.put("package_name", jsonObject.optString("pkg_name", null));
            source.put("app_name", jsonObject.optString("appname", null));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtils.loge(null, "反射广点通，出现异常");
        } finally {
            // Runs even after an exception, so a partly filled source still updates the statistics
            // bean; a null advertiser object leaves the bean untouched.
            if (source != null) {
                mStatisticsAdBean.setAdAppName(source.optString("app_name", null));
                mStatisticsAdBean.setAdAppDeveloperName(source.optString("developer_name", null));
                mStatisticsAdBean.setAdAppPackageName(source.optString("package_name", null));
                mStatisticsAdBean.setAdDesc(source.optString("desc", null));
                mStatisticsAdBean.setAdTitle(source.optString("title", null));
            }
        }
    }

    /**
     * Implemented per ad type to report the loss price and the winner's channel to the SDK's own
     * ad object.
     */
    protected abstract void reportBiddingLoss(String channel, int price);

    @Override
    protected void biddingECPMWin(AdLoader otherloader) {
        super.biddingECPMWin(otherloader);
        if (property == LoadMode.PROPERTY_S2S) { // S2S竞价加载
            biddingWon = true;
            // With no competitor the win price is computed from 0, so adjustedEcpm is just the
            // truncated win offset times 100.
            if (otherloader == null) {
                // 没二价的情况下按0算
                int ecpm = calcWinEcpm(0);
                adjustedEcpm = ecpm;
            } else {
                adjustedEcpm = calcWinEcpm(otherloader.getEcpmByProperty());
            }

            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType()
                    + "调整过的ecpm：" + adjustedEcpm);
        }
    }

    @Override
    protected void biddingECPMLoss(AdLoader otherLoader) {
        super.biddingECPMLoss(otherLoader);
        if (property == LoadMode.PROPERTY_S2S) { // S2S竞价加载
            // otherLoader is dereferenced without a null check, so a loss must always name the
            // winner; its channel is reported to the SDK and also put in the seat macro of the
            // loss notice, with loss type 1.
            int ecpm = calcLossEcpm(otherLoader.getEcpmByProperty());
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType()
                    + "调整过的ecpm：" + ecpm);
            reportBiddingLoss(SourceChannelUtils.toSourceChannel(otherLoader.getSource().getSourceType()),
                    ecpm);
            sendLossNotice(SourceChannelUtils.toSourceChannel(otherLoader.getSource().getSourceType()), ecpm, 1);
        }
    }

    private int calcLossEcpm(double ecpm) {
        BigDecimal ecpmDecimal = BigDecimal.valueOf(ecpm);
        BigDecimal valueDecimal = BiddingConfig.getInstance().getLossEcpmOffset();
        // Adds the configured offset, truncates toward zero and only then multiplies by 100, so
        // 12.34 with an offset of 0.5 gives 12.84, then 12, then 1200; fractional parts never
        // reach the result.
        int intValue = ecpmDecimal.add(valueDecimal).setScale(0, RoundingMode.DOWN)
                .multiply(BigDecimal.valueOf(100)).intValue();
        return intValue;
    }

    private int calcWinEcpm(double ecpm) {
        BigDecimal ecpmDecimal = BigDecimal.valueOf(ecpm);
        BigDecimal valueDecimal = BiddingConfig.getInstance().getWinEcpmOffset();
        // Same arithmetic as calcLossEcpm, but with the win offset from the bidding config.
        int intValue = ecpmDecimal.add(valueDecimal).setScale(0, RoundingMode.DOWN)
                .multiply(BigDecimal.valueOf(100)).intValue();
        return intValue;
    }

    /**
     * 竞胜回传：把 winNotice url 里的 ${AUCTION_PRICE} 替换为调整后的ecpm再请求
     *
     * @param adjustedEcpm 竞胜回传调整后的ecpm
     */
    protected void sendWinNotice(int adjustedEcpm) {
        // Sends only when a win URL was stored and S2S bidding is active; an adjusted ecpm of 0
        // fills the price macro with an empty string.
        if (winNoticeUrl != null && (property == LoadMode.PROPERTY_S2S && s2sSwitch == LoadMode.S2S_ON)) {
            // The field itself is overwritten with the substituted URL, so the macro is gone for
            // any later call.
            winNoticeUrl = winNoticeUrl.replace(AUCTION_PRICE_MACRO, adjustedEcpm == 0 ? "" : String.valueOf(adjustedEcpm));
            LogUtils.logd("GDT_" + sceneAdId, "竞价成功回传：" + winNoticeUrl);
            ((NetRequest) NetRequest.newBuilder(SceneAdSdk.getApplication())
                    .url(winNoticeUrl)
                    .success(response -> onWinNoticeSuccess(response))
                    .fail(error -> onWinNoticeFail(error))
                    .build()).request();
        }
    }

    /**
     * The outcomes of both notice requests are only logged; nothing is retried.
     */
    private void onWinNoticeSuccess(String response) {
        LogUtils.logd("GDT_" + sceneAdId, "竞价成功回传成功");
    }

    private void onWinNoticeFail(VolleyError error) {
        LogUtils.logd("GDT_" + sceneAdId, "竞价成功回传失败");
    }

    /**
     * 竞败回传：替换 lossNotice url 里的 ${AUCTION_PRICE}、${AUCTION_SEAT_ID}、${AUCTION_LOSS} 后请求
     */
    protected void sendLossNotice(String seatId, int adjustedEcpm, int loss_type) {
        if (lossNoticeUrl != null && (property == LoadMode.PROPERTY_S2S && s2sSwitch == LoadMode.S2S_ON)) {
            // The seat id is inserted as given, so callers pass an empty string when there is
            // none; String.replace with a null seat id would throw NullPointerException.
            lossNoticeUrl = lossNoticeUrl.replace(AUCTION_PRICE_MACRO, adjustedEcpm == 0 ? "" : String.valueOf(adjustedEcpm))
                    .replace(AUCTION_SEAT_ID_MACRO, seatId)
                    .replace(AUCTION_LOSS_MACRO,
                            String.valueOf(loss_type));
            LogUtils.logd("GDT_" + sceneAdId, "竞价失败回传：" + lossNoticeUrl);
            ((NetRequest) NetRequest.newBuilder(SceneAdSdk.getApplication())
                    .url(lossNoticeUrl)
                    .success(response -> onLossNoticeSuccess(response))
                    .fail(error -> onLossNoticeFail(error))
                    .build()).request();
        }
    }

    private void onLossNoticeSuccess(String response) {
        LogUtils.logd("GDT_" + sceneAdId, "竞价失败回传成功");
    }

    private void onLossNoticeFail(VolleyError error) {
        LogUtils.logd("GDT_" + sceneAdId, "竞价失败回传失败");
    }

    /**
     * 保存S2S竞价结果，并与其他广告源比价，未竞败时开始加载
     */
    private void saveAuctionResult(String seatId, Double price, String winUrl, String lossUrl) {
        // Stored before comparing, so compareGroupAdLoaderEcpm sees a non-null s2sPrice when the
        // price parsed.
        this.seatId = seatId;
        s2sPrice = price;
        winNoticeUrl = winUrl;
        lossNoticeUrl = lossUrl;

        setCurADSourceEcpmPrice(s2sPrice);

        // 和其他广告源尝试比价
        if (competingLoader != null) {
            // A competitor is recorded by any earlier comparison, also one that came before the
            // price.
            compareGroupAdLoaderEcpm(competingLoader);
        }

        // A loss in the comparison above sets biddingS2SFailed, and then the ad is never
        // requested.
        if (!biddingS2SFailed) {
            loadAd();
        }
    }

    private void fallbackLoad() {
        // 不走S2S，清空竞价信息
        seatId = null;
        s2sPrice = null;
        loadAd();
    }

    @Override
    public void compareGroupAdLoaderEcpm(AdLoader adLoader) {
        // Comparing a loader with itself does nothing and records no competitor.
        if (this == adLoader) {
            return;
        }
        // Recorded first, so saveAuctionResult compares again once the bid price is known.
        competingLoader = adLoader;
        // Before a price exists nothing is decided here; once s2sPrice is set, a competitor with
        // an equal or higher ecpm wins, so 1.5 against 1.5 loses. This loader then reports the
        // loss, moves on and flags the S2S bid as failed so that loadAd is skipped.
        if (property == LoadMode.PROPERTY_S2S && s2sSwitch == LoadMode.S2S_ON && s2sPrice != null) {
            double ecpmByProperty = competingLoader.getEcpmByProperty();
            if (ecpmByProperty >= s2sPrice) {
                LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType()
                        + "-S2S加载模式，代码位：" + positionId + " 还未真正加载，但ecpm比不过："
                        + adLoader.getEcpmByProperty() + "，比不过代码位平台："
                        + adLoader.getSource().getSourceType() + "，二价的代码位："
                        + adLoader.getPositionId() + "，直接返回竞价失败");
                biddingECPMLoss(adLoader);
                // 直接返回竞价失败了
                loadNext();
                loadFailStat("505-S2S未填充前竞价失败");
                biddingS2SFailed = true;
            }
        }
    }
}
