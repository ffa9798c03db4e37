/*
 * Loads a Mobvista interstitial through an MBInterstitialHandler built from the two placement ids,
 * and maps its callbacks onto the shared IAdListener and the base class's failure and show-failure
 * helpers. requestMobvistaAd creates the handler, registers the listener and starts the preload.
 * doShow works only after that, because it skips while the handler is still null. Unlike the
 * banner loader, every load-fail callback calls loadNext and loadFailStat, with no guard against
 * repeats.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class InterstitialAdLoader extends MobvistaBaseLoader {

    private MBInterstitialHandler interstitialHandler;

    public InterstitialAdLoader(Context context, AdSource sourceConfig
            , PositionConfigBean.PositionConfigItem positionConfigItem
            , IAdListener adListener, AdWorkerParams adWorkerParams, String supplier) {
        super(context, sourceConfig, positionConfigItem, adListener, adWorkerParams, supplier);
    }

    @Override
    protected void requestMobvistaAd() {

        // The placement id goes under the SDK constant key and the unit id under the literal key
        // unit_id. The handler is built from the application, not from an activity.
        HashMap<String, Object> map = new HashMap<>();
        map.put(MBridgeConstans.PLACEMENT_ID, portionId);
        map.put("unit_id", portionId2);
        interstitialHandler = new MBInterstitialHandler(application, map);
        interstitialHandler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialShowSuccess(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader7 : onInterstitialShowSuccess");
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onInterstitialShowFail(MBridgeIds newMBridgeIds, String message) {
                // Show failures go to the base helper with code -1, since this callback carries
                // only a message.
                notifyShowFailed(-1, message);
            }

            @Override
            public void onInterstitialLoadSuccess(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader7 onInterstitialLoadSuccess");
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onInterstitialLoadFail(MBridgeIds newMBridgeIds, String message) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader7 onInterstitialLoadFail errorMsg:" + message);
                // Moves on through loadNext first, then records the failure message through
                // loadFailStat.
                loadNext();
                loadFailStat(message);
            }

            @Override
            public void onInterstitialClosed(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader7 onInterstitialClosed");
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onInterstitialAdClick(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader7 onInterstitialAdClick");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
        // Loading starts here; the result comes back through onInterstitialLoadSuccess or
        // onInterstitialLoadFail.
        interstitialHandler.preload();
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.INTERACTION;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // Always false for this ad type, so the base flow does not calculate eCPM for it.
        return false;
    }

    @Override
    protected void doShow(Activity activity) {
        // Hands the SDK a weak reference to the showing activity before show, so its dialogs can
        // attach without the SDK keeping the activity alive.
        if (interstitialHandler != null) {
            MBridgeSDKFactory.getMBridgeSDK().updateDialogWeakActivity(new WeakReference<>(activity));
            interstitialHandler.show();
        }
    }

}
