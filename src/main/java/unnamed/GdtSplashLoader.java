/*
 * Fetches a splash ad without showing it by calling fetchAdOnly, then shows it in the banner
 * container from params when doShow runs. loaded separates a failure before load, which sends a
 * loss notice, records a fail stat and calls loadNext, from one after load, which calls
 * onAdShowFailed and records a show stat. finishNotified makes the near-end tick fire
 * onVideoFinish once. A won bid is reported when the ad is presented. If the container or activity
 * is unusable at show time, the loader gives up and calls loadNext.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 广点通开屏广告加载器
 */
public class GdtSplashLoader extends GdtAdLoader {

    /**
     * Created in loadAd and needed by showSplash, reportBiddingLoss and fallbackLoad.
     */
    private SplashAD splashAd;
    /**
     * Set by onADLoaded and read by onNoAD to decide whether the failure was during loading or
     * during showing.
     */
    private boolean loaded;
    /**
     * Once true, later ticks no longer call onVideoFinish.
     */
    private boolean finishNotified;

    public GdtSplashLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem adPosition, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, adPosition, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        return fallbackLoad();
    }

    @Override
    protected void reportBiddingLoss(String lossChannel, int price) {
        if (splashAd != null) {
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" +
                    positionId + " 回传媒体竞价失败，sourceChannel：" + lossChannel + "，输给的ecpm：" + price);
            splashAd.sendLossNotification(price, 1, lossChannel);
        }
    }

    @Override
    protected void loadAd() {
        SplashADListener listener = new SplashADListener() {
            @Override
            public void onADDismissed() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADDismissed: ");
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // When adError is null, code 500 and an empty message are used, so the stat text
                // becomes "500-".
                int code = 500;
                String message = "";
                if (adError != null) {
                    code = adError.getErrorCode();
                    message = adError.getErrorMsg();
                }
                LogUtils.loge(AD_LOG_TAG, "GDTLoader onNoAD: " + code + ", " + message);
                loadSucceed = false;
                if (loaded) {
                    if (adListener != null) {
                        adListener.onAdShowFailed();
                    }
                    showFailStat(code + "-" + message);
                } else {
                    sendLossNotice("", 0, 3);
                    loadFailStat(code + "-" + message);
                    loadNext();
                }
            }

            @Override
            public void onADPresent() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADPresent: ");
                if (biddingWon && splashAd != null) {
                    LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" +
                            positionId + " 回传媒体竞价成功，二价的ecpm：" + adjustedEcpm);
                    splashAd.sendWinNotification(adjustedEcpm);
                    sendWinNotice(adjustedEcpm);
                }
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADClicked() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADClicked: ");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onADTick(long l) {
                // 剩余时间不超过 900ms 时只通知一次播放结束
                if (l <= 900 && adListener != null && !finishNotified) {
                    LogUtils.logi(AD_LOG_TAG, "GDTLoader onADTick: " + l);
                    adListener.onVideoFinish();
                    finishNotified = true;
                }
            }

            @Override
            public void onADExposure() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADExposure: ");
            }

            @Override
            public void onADLoaded(long l) {
                // The ECPM is applied before loaded is set and before onAdLoaded is called.
                applyEcpm(splashAd.getECPM(), splashAd.getECPMLevel());
                loaded = true;

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        };
        // An empty or null seatId uses the short constructor, and otherwise the long form passes
        // seatId with two null arguments. Both forms pass 5000.
        if (TextUtils.isEmpty(seatId)) {
            splashAd = new SplashAD(context, getPositionId(), listener, 5000);
        } else {
            splashAd = new SplashAD(context, getPositionId(), listener, 5000, null, null, seatId);
        }

        splashAd.fetchAdOnly();
    }

    private void showSplash(Activity activity) {
        // bannerContainerExist is computed first so that the isAttachedToWindow call below never
        // runs on a null container.
        boolean bannerContainerExist = params != null && params.getBannerContainer() != null;
        boolean activityAlive = activity != null && !activity.isFinishing();
        // Showing needs a container attached to a window and a non-null activity that is not
        // finishing.
        boolean canShow = bannerContainerExist && params.getBannerContainer().isAttachedToWindow() && activityAlive;
        LogUtils.logi(AD_LOG_TAG, "GDTLoader onADLoaded: , canAdShow " + canShow);
        if (canShow) {
            splashAd.showAd(params.getBannerContainer());
        } else {
            LogUtils.loge(null, "开屏容器不可见");
            // An unusable container is treated as a failure. loadSucceed is cleared and loadNext
            // is called, without onAdShowFailed or a show stat.
            loadSucceed = false;
            loadNext();
        }
    }

    @Override
    protected void doShow(Activity activity) {
        showSplash(activity);
    }

    protected JSONObject fallbackLoad() throws Throwable {
        // Walks two superclasses up for field "a", then reads field "a", field "a" again and field
        // "C" in turn. It invokes "F" declared on the last value's superclass and casts the result
        // to JSONObject. Any missing name, or a null splashAd, throws.
        Field field1 = splashAd.getClass().getSuperclass().getSuperclass().getDeclaredField("a");
        field1.setAccessible(true);

        Object obj1 = field1.get(splashAd);
        Field field2 = obj1.getClass().getDeclaredField("a");
        field2.setAccessible(true);
        Object obj2 = field2.get(obj1);
        Field field3 = obj2.getClass().getDeclaredField("a");
        field3.setAccessible(true);
        Object obj3 = field3.get(obj2);

        Field field4 = obj3.getClass().getDeclaredField("C");
        field4.setAccessible(true);
        Object obj4 = field4.get(obj3);
        Method method = obj4.getClass().getSuperclass().getDeclaredMethod("F");

        return (JSONObject) method.invoke(obj4);
    }
}
