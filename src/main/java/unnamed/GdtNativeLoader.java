/*
 * Loads one native ad through NativeUnifiedAD, keeps the first returned item in unifiedAdData and
 * wraps it in a GdtNativeAdData for the base class to render. loadAd must run first.
 * reportBiddingLoss, the win report in doShow, fillAppInfo, onResume and onDestroy each skip their
 * work while unifiedAdData is null. fallbackLoad, reached through getAdvertisersInformation, reads
 * it with no check. A failed or empty load calls loadNext, and a success sets loadSucceed and
 * calls adListener.onAdLoaded. A lost bid is reported to the SDK at once, but a won bid is
 * reported only when the ad is shown.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.data.result.GdtNativeAdData;
import com.xmiles.sceneadsdk.adcore.ad.listener.AdListenerProxy;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.ad.view.style.AppInfoNativeAdRender;
import com.xmiles.sceneadsdk.adcore.ad.view.style.NativeAdRender;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

/**
 * 广点通自渲染加载器
 */
public class GdtNativeLoader extends GdtAdLoader {

    /**
     * Set only from the first element of a non-empty load result. It stays null after onNoAD or an
     * empty list, and the null checks below rely on that.
     */
    private NativeUnifiedADData unifiedAdData;

    public GdtNativeLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem adPosition, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, adPosition, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // Any NoSuchFieldException or other reflection error from fallbackLoad propagates through
        // the declared Throwable.
        return fallbackLoad();
    }

    @Override
    protected void reportBiddingLoss(String lossChannel, int price) {
        if (unifiedAdData != null) {
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" +
                    positionId + " 回传媒体竞价失败，sourceChannel：" + lossChannel + "，输给的ecpm：" + price);
            // The price argument is the ecpm this ad lost to, and the middle argument is always
            // the constant 1.
            unifiedAdData.sendLossNotification(price, 1, lossChannel);
        }
    }

    @Override
    protected void loadAd() {
        /**
         * 广告监听
         */
        NativeADUnifiedListener listener = new NativeADUnifiedListener() {
            @Override
            public void onNoAD(AdError error) {
                sendLossNotice("", 0, 3);
                LogUtils.loge(AD_LOG_TAG, "GDTLoader onADError: " + error.getErrorCode() + ", " + error.getErrorMsg());
                loadNext();
                loadFailStat(error.getErrorCode() + "-" + error.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                // A null or empty list calls loadNext but, unlike onNoAD, sends no loss notice and
                // records no fail stat.
                if (ads == null || ads.isEmpty()) {
                    loadNext();
                    return;
                }
                // loadData(1) asks for a single ad, so only index 0 is kept and any further items
                // are ignored.
                unifiedAdData = ads.get(0);
                // The ECPM and its level go to applyEcpm before adListener hears of the load.
                applyEcpm(unifiedAdData.getECPM(), unifiedAdData.getECPMLevel());
                nativeAdData = new GdtNativeAdData(unifiedAdData, sceneAdId,
                        getSource().getSourceType(), positionId, adListener);

                loadSucceed = true;

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        };

        // An empty or null seatId uses the three-argument constructor, and otherwise seatId is
        // passed as the fourth argument. Both forms request one ad.
        if (TextUtils.isEmpty(seatId)) {
            new NativeUnifiedAD(application, positionId, listener).loadData(1);
        } else {
            new NativeUnifiedAD(application, positionId, listener, seatId).loadData(1);
        }

    }

    @Override
    protected void doShow(Activity activity) {
        if (nativeAdData != null) {
            // Replaces the data's listener with a proxy whose onAdShowed reports a won bid before
            // calling super.onAdShowed.
            nativeAdData.setAdListener(new AdListenerProxy(adListener, null) {
                @Override
                public void onAdShowed() {
                    // Reports a win only when bidding was won and an ad is loaded. The same
                    // adjustedEcpm goes to both the SDK and sendWinNotice.
                    if (biddingWon && unifiedAdData != null) {
                        LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" +
                                positionId + " 回传媒体竞价成功，二价的ecpm：" + adjustedEcpm);
                        unifiedAdData.sendWinNotification(adjustedEcpm);
                        sendWinNotice(adjustedEcpm);
                    }
                    super.onAdShowed();
                }
            });
        }
        // Runs even when nativeAdData is null, in which case no proxy was installed and no win is
        // reported.
        renderNativeView();
    }

    @Override
    protected NativeAdRender wrapperRender(NativeAdRender nativeAdView) {
        // Only AppInfoNativeAdRender views get app details filled in before the base class wraps
        // the render.
        if (nativeAdView instanceof AppInfoNativeAdRender) {
            fillAppInfo((AppInfoNativeAdRender) nativeAdView);
        }
        return super.wrapperRender(nativeAdView);
    }

    public void fillAppInfo(AppInfoNativeAdRender nativeAdView) {
        // Needs both a loaded ad and its app info object. If either is missing, the view's fields
        // are left as they were.
        if (unifiedAdData != null && unifiedAdData.getAppMiitInfo() != null) {
            nativeAdView.setVersionName(unifiedAdData.getAppMiitInfo().getVersionName());
            nativeAdView.setAuthorName(unifiedAdData.getAppMiitInfo().getAuthorName());
            nativeAdView.setPrivacyAgreement(unifiedAdData.getAppMiitInfo().getPrivacyAgreement());
            nativeAdView.setPermissionsUrl(unifiedAdData.getAppMiitInfo().getPermissionsUrl());
        }
    }

    @Override
    protected void onResume() {
        // The base class resumes first, then the loaded ad, if any.
        super.onResume();
        if (unifiedAdData != null) {
            unifiedAdData.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unifiedAdData != null) {
            unifiedAdData.destroy();
        }
    }

    /**
     * Reads the private field "a" of the ad data, then field "s" of that value. It then invokes
     * the no-argument method "F" declared on that value's superclass and casts the result to
     * JSONObject. setAccessible is needed because the fields are private declared members. A
     * missing name throws, and a null unifiedAdData throws a NullPointerException.
     */
    protected JSONObject fallbackLoad() throws Throwable {
        Field field1 = unifiedAdData.getClass().getDeclaredField("a");
        field1.setAccessible(true);

        Object obj1 = field1.get(unifiedAdData);

        Field field2 = obj1.getClass().getDeclaredField("s");
        field2.setAccessible(true);
        Object obj2 = field2.get(obj1);

        Method method = obj2.getClass().getSuperclass().getDeclaredMethod("F");

        return (JSONObject) method.invoke(obj2);
    }
}
