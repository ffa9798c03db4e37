/*
 * Loads and shows a GDT unified interstitial ad for one position and reports bidding outcomes back
 * to the GDT SDK. loadAd needs an Activity. It builds a listener whose callbacks set the shared
 * loader state (ecpm, loadSucceed) and call the outer adListener, then creates the ad, with or
 * without a seat id, and starts the load. doShow, the bidding notices, destroy and fallbackLoad
 * all work on that same interstitialAd instance, so they have nothing to act on until loadAd has
 * created it. fallbackLoad reads ad details from the SDK object's internals by reflection.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 广点通插屏广告加载器
 */
public class GdtInterstitialLoader extends GdtAdLoader {

    /**
     * Created in loadAd; stays null when loadAd bails out for a missing Activity.
     */
    private UnifiedInterstitialAD interstitialAd;

    public GdtInterstitialLoader(
            Context context, AdSource source, PositionConfigBean.PositionConfigItem positionConfigItem,
            IAdListener adLoaderListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, source, positionConfigItem, adLoaderListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected void reportBiddingLoss(String expectSourceChannel, int expectSourceEcpm) {
        // The loss notice is skipped when no ad object was ever created, for example when loadAd
        // returned early.
        if (interstitialAd != null) {
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + positionId + " 回传媒体竞价失败，sourceChannel：" + expectSourceChannel + "，输给的ecpm：" + expectSourceEcpm);
            interstitialAd.sendLossNotification(expectSourceEcpm, 1, expectSourceChannel);
        }
    }

    @Override
    protected void loadAd() {
        // The interstitial constructor takes an Activity, so without one the load at once moves to
        // the next source and records the failure; the toast appears only in debug builds.
        if (activity == null) {
            LogUtils.logi(AD_LOG_TAG, "GDT 插屏 不支持使用非Activity类型的context！");
            loadNext();
            loadFailStat("GDT 插屏 不支持使用非Activity类型的context！");
            if (SceneAdSdk.getParams().isDebug()) {
                Toast.makeText(context, "广告位 " + sceneAdId + " GDT 插屏 不支持使用非Activity类型的context！", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        UnifiedInterstitialADListener listener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADReceiv");
                // ecpm and its level are applied before onAdLoaded, so the price is already set
                // when the loaded callback reaches the listener.
                applyEcpm(interstitialAd.getECPM(), interstitialAd.getECPMLevel());
                loadSucceed = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError error) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onNoAD: " + error.getErrorMsg());
                // A no-ad result is reported as a loss to the bidding bookkeeping before failing
                // over to the next source and recording the error code and message.
                sendLossNotice("", 0, 3);
                loadNext();
                loadFailStat(error.getErrorCode()+"-"+error.getErrorMsg());
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADExposure");
                // The win notice is sent only at exposure, and only when this source won bidding;
                // the adjusted ecpm goes both to the GDT SDK and to the shared bookkeeping.
                if (biddingWon && interstitialAd != null) {
                    LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + positionId + " 回传媒体竞价成功，二价的ecpm：" + adjustedEcpm);
                    interstitialAd.sendWinNotification(adjustedEcpm);
                    sendWinNotice(adjustedEcpm);
                }
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADClicked() {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADClicked");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {
                LogUtils.logi(null, "GDTLoader onADClosed");
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onRenderSuccess() {

            }

            @Override
            public void onRenderFail() {

            }
        };
        // Without a seat id the three-argument constructor is used; with one, the seat id is
        // passed after a null argument.
        if (TextUtils.isEmpty(seatId)) {
            interstitialAd = new UnifiedInterstitialAD(activity, positionId, listener);
        } else {
            interstitialAd = new UnifiedInterstitialAD(activity, positionId, listener, null, seatId);
        }


        // Results arrive asynchronously through the listener built above.
        interstitialAd.loadAD();
    }

    @Override
    protected void doShow(Activity activity) {
        // Shows in the activity passed here, which may differ from the one the ad was created
        // with.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // 是否支持计算ecpm
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // The advertiser information is the JSON object that fallbackLoad pulls out of the SDK
        // internals; any reflection failure propagates as a Throwable.
        return fallbackLoad();
    }


    /** 通过反射读取广点通SDK内部保存的广告信息 */
    protected JSONObject fallbackLoad() throws Throwable {
        // Walks fixed private field names through the SDK object graph. It goes two superclasses
        // up from the concrete class to field a, then reads field a of that object. That object's
        // boolean field g picks whether field c or field b holds the object whose field o is the
        // ad info. interstitialAd must already exist, and a renamed field throws.
        Class<?> aClass = interstitialAd.getClass();

        Class<?> aSuperclass = aClass.getSuperclass();
        Class<?> aSuperclass1 = aSuperclass.getSuperclass();
        Field a = aSuperclass1.getDeclaredField("a");
        a.setAccessible(true);
        Object aObj = a.get(interstitialAd);

        Class<?> aClass1 = aObj.getClass();

        Field a1 = aClass1.getDeclaredField("a");
        a1.setAccessible(true);
        Object a1Obj = a1.get(aObj);

        Field g = a1Obj.getClass().getDeclaredField("g");
        g.setAccessible(true);
        Boolean booleanVal = (Boolean) g.get(a1Obj);
        Object adInfo;
        if (booleanVal) {
            Field c = a1Obj.getClass().getDeclaredField("c");
            c.setAccessible(true);
            Object c1 = c.get(a1Obj);
            Field o = c1.getClass().getDeclaredField("o");
            o.setAccessible(true);
            adInfo = o.get(c1);
        } else {
            Field b = a1Obj.getClass().getDeclaredField("b");
            b.setAccessible(true);
            Object b1 = b.get(a1Obj);
            Field o = b1.getClass().getDeclaredField("o");
            o.setAccessible(true);
            adInfo = o.get(b1);
        }

        // A null ad info gives null. Otherwise method F is looked up on the class itself when its
        // name contains BaseAdInfo, or else on its direct superclass, and its result is cast to
        // JSONObject.
        if (adInfo != null) {
            Class<?> aClass2 = adInfo.getClass();
            if (aClass2.getName().contains("BaseAdInfo")) {
                Method f = adInfo.getClass().getDeclaredMethod("F");
                return (JSONObject) f.invoke(adInfo);
            } else {
                Method f = adInfo.getClass().getSuperclass().getDeclaredMethod("F");
                return (JSONObject) f.invoke(adInfo);
            }
        }
        return null;
    }
}
