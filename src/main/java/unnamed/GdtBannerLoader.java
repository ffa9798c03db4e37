/*
 * Loads and shows a GDT unified banner on top of GdtAdLoader's bidding flow. loadAd needs an
 * activity, builds the UnifiedBannerView with the seat id when S2S supplied one, and loads it
 * without rotation. The listener then reports the price through applyEcpm, sends win notices on
 * exposure and loss notices on no-fill. doShow adds the view to the banner container from the
 * params and destroys the loader when the view is detached, and advertiser details for statistics
 * are read from private fields by reflection.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class GdtBannerLoader extends GdtAdLoader {

    private UnifiedBannerView bannerView;
    /**
     * Makes repeated onNoAD callbacks send the loss notice, call loadNext and record the failure
     * only once.
     */
    private boolean noAdHandled;

    public GdtBannerLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
    }

    @Override
    protected void loadAd() {
        // Without an activity the banner cannot be built, so the loader fails over at once; the
        // toast appears only in debug mode.
        if (activity == null) {
            LogUtils.logi(AD_LOG_TAG, "GDT Banner 不支持使用非Activity类型的context！");
            loadNext();
            loadFailStat("GDT Banner 不支持使用非Activity类型的context！");
            if (SceneAdSdk.getParams().isDebug()) {
                Toast.makeText(context, "广告位 " + sceneAdId + " GDT Banner 不支持使用非Activity类型的context！", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        UnifiedBannerADListener listener = new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onNoAD: " + adError.getErrorCode());
                if (!noAdHandled) {
                    // Loss type 3 with an empty seat is sent on no-fill; it goes out only if an
                    // S2S loss URL was stored.
                    sendLossNotice("", 0, 3);

                    loadNext();
                    loadFailStat(adError.getErrorCode() + "-" + adError.getErrorMsg());
                    noAdHandled = true;
                }
            }

            @Override
            public void onADReceive() {
                // Passes both the view's numeric ecpm and its level string, and applyEcpm picks
                // one depending on the load mode.
                applyEcpm(bannerView.getECPM(), bannerView.getECPMLevel());

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onADExposure() {
                // Win notifications go out at exposure, and only when biddingECPMWin marked this
                // loader the winner; both the SDK and the stored win URL receive adjustedEcpm.
                if (biddingWon && bannerView != null) {
                    LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType()
                            + "，代码位：" + positionId
                            + " 回传媒体竞价成功，二价的ecpm：" + adjustedEcpm);
                    bannerView.sendWinNotification(adjustedEcpm);
                    sendWinNotice(adjustedEcpm);
                }
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onADClicked() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADCloseOverlay() {

            }

            @Override
            public void onADOpenOverlay() {

            }
        };

        // seatId is non-empty only after a successful S2S bid, since fallbackLoad clears it.
        if (TextUtils.isEmpty(seatId)) {
            // 非S2S加载
            bannerView = new UnifiedBannerView(activity, positionId, listener);
        } else {
            // s2s加载，多了个鉴权参数
            bannerView = new UnifiedBannerView(activity,  positionId, listener, null, seatId);
        }

        // 当refresh设置为0时，表示不会轮播广告
        bannerView.setRefresh(0);
        bannerView.loadAD();
    }

    @Override
    protected void doShow(Activity activity) {
        if (bannerView != null) {
            if (params != null) {
                // Adding only when the view has no parent keeps repeated doShow calls from adding
                // it twice; with no container the banner is never attached.
                if (params.getBannerContainer() != null && bannerView.getParent() == null) {
                    params.getBannerContainer().addView(bannerView);

                    bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View view) {

                        }

                        @Override
                        public void onViewDetachedFromWindow(View view) {
                            // Removing the listener before destroy keeps a later detach of the
                            // same view from calling destroy again.
                            bannerView.removeOnAttachStateChangeListener(this);
                            destroy();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void reportBiddingLoss(String adn, int price) {
        if (bannerView != null) {
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + positionId
                    + " 回传媒体竞价失败，sourceChannel：" + adn + "，输给的ecpm：" + price);
            // The loss price and the winner's channel are passed with reason code 1.
            bannerView.sendLossNotification(price,
                    1, adn);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        LogUtils.logi(null, "GDTLoader10 destroy");
        // bannerView is null when loadAd returned early for lack of an activity.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        return reflectAdvertiserInfo();
    }

    protected JSONObject reflectAdvertiserInfo() throws Throwable {
        // 通过反射从UnifiedBannerView内部取出广告数据
        Field declaredField = bannerView.getClass().getDeclaredField("a");
        declaredField.setAccessible(true);
        Object view = declaredField.get(bannerView);

        declaredField = view.getClass().getSuperclass().getSuperclass().getDeclaredField("a");
        declaredField.setAccessible(true);
        Object container = declaredField.get(view);

        declaredField = container.getClass().getDeclaredField("b");
        declaredField.setAccessible(true);
        Object adController = declaredField.get(container);

        declaredField = adController.getClass().getDeclaredField("d");
        declaredField.setAccessible(true);
        Object baseAd = declaredField.get(adController);

        if (baseAd == null) {
            return null;
        }

        declaredField = baseAd.getClass().getDeclaredField("c");
        declaredField.setAccessible(true);
        Object adData = declaredField.get(baseAd);

        declaredField = adData.getClass().getSuperclass().getSuperclass().getDeclaredField("a");
        declaredField.setAccessible(true);
        Object jsonObject = declaredField.get(adData);

        declaredField = jsonObject.getClass().getDeclaredField("c");
        declaredField.setAccessible(true);
        jsonObject = declaredField.get(jsonObject);

        jsonObject = jsonObject.getClass().getDeclaredMethod("F").invoke(jsonObject);

        return (JSONObject) jsonObject;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}
