/*
 * Loads and shows a Mobvista splash ad, which needs an activity. Without one, the request fails at
 * once through loadNext and loadFailStat, with a toast in debug builds. Otherwise
 * requestMobvistaAd builds an MBSplashHandler, attaches a load listener and a show listener that
 * forward to the shared IAdListener, and preloads, by bid token when one exists. doShow later
 * renders the ad into the container from AdWorkerParams, and the lifecycle and destroy calls are
 * passed on to the handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 开屏广告的加载
 */
public class SplashAdLoader extends MobvistaBaseLoader {

    /**
     * Null until requestMobvistaAd gets past the activity check.
     */
    private MBSplashHandler splashHandler;

    public SplashAdLoader(Context context, AdSource sourceConfig
            , PositionConfigBean.PositionConfigItem positionConfigItem
            , IAdListener adListener, AdWorkerParams adWorkerParams, String supplier) {
        super(context, sourceConfig, positionConfigItem, adListener, adWorkerParams, supplier);
    }

    @Override
    public boolean isSupportCache() {
        // Caching and preloading are offered only when an activity is held, matching the check in
        // requestMobvistaAd.
        return mActivity != null;
    }

    @Override
    public boolean isSupportPreLoad() {
        return mActivity != null;
    }

    @Override
    protected void requestMobvistaAd() {
        // This check comes before the handler is built, because the handler is built from
        // mActivity. The failure uses the same loadNext-then-loadFailStat order as the SDK failure
        // callback.
        if (mActivity == null) {
            String errorMsg = "Mobvista 开屏不支持使用非Activity类型的context！";
            LogUtils.logi(AD_LOG_TAG, errorMsg);
            loadNext();
            loadFailStat(errorMsg);
            // The toast, which names the sceneAdId, appears only in debug builds; other builds
            // just log.
            if (SceneAdSdk.isDebug()) {
                Toast.makeText(context, "广告位 " + sceneAdId + " " + errorMsg, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Built from the activity rather than the plain context. The load timeout is set before
        // the listeners are attached and before preloading starts.
        splashHandler = new MBSplashHandler(mActivity, portionId, portionId2, false, 5);
        splashHandler.setLoadTimeOut(8);
        splashHandler.setSplashLoadListener(new MBSplashLoadListener() {
            @Override
            public void onLoadSuccessed(MBridgeIds newMBridgeIds, int reqType) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader6 onLoadSuccessed");
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onLoadFailed(MBridgeIds newMBridgeIds, String msg, int code) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader6 onLoadFailed");
                loadNext();
                // The failure text joins the code and the message with a dash; for example, code 3
                // and message timeout give 3-timeout.
                loadFailStat(code + "-" + msg);
            }

            @Override
            public void isSupportZoomOut(MBridgeIds newMBridgeIds, boolean isSupport) {

            }
        });

        splashHandler.setSplashShowListener(new MBSplashShowListener() {
            @Override
            public void onShowSuccessed(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader6 onShowSuccessed");
                if (adListener != null) {
                    adListener.onAdShowed();
                }
                // The win notice is sent on each successful show, after the host listener has been
                // told.
                reportWinNotice();
            }

            @Override
            public void onShowFailed(MBridgeIds newMBridgeIds, String msg) {
                // Code -1 is passed because this callback carries only a message.
                notifyShowFailed(-1, msg);
            }

            @Override
            public void onAdClicked(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader6 onAdClicked");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onDismiss(MBridgeIds newMBridgeIds, int type) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader6 onAdClosed " + type);
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onZoomOutPlayFinish(MBridgeIds newMBridgeIds) {

            }

            @Override
            public void onZoomOutPlayStart(MBridgeIds newMBridgeIds) {

            }

            @Override
            public void onAdTick(MBridgeIds newMBridgeIds, long l) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader6 onAdTick " + l);
            }
        });

        // A null or empty bidToken preloads normally; otherwise the preload uses the token. doShow
        // picks the matching show overload by the same test.
        if (TextUtils.isEmpty(bidToken)) {
            splashHandler.preLoad();
        } else {
            splashHandler.preLoadByToken(bidToken);
        }
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.SPLASH;
    }

    @Override
    protected void doShow(Activity activity) {
        // The splash is drawn into the banner container from AdWorkerParams. With no params or no
        // container, nothing is shown and no failure is reported.
        if (params != null && params.getBannerContainer() != null) {
            MBridgeSDKFactory.getMBridgeSDK().updateDialogWeakActivity(new WeakReference<>(activity));
            if (TextUtils.isEmpty(bidToken)) {
                splashHandler.show(params.getBannerContainer());
            } else {
                splashHandler.show(params.getBannerContainer(), bidToken);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (splashHandler != null) {
            splashHandler.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (splashHandler != null) {
            splashHandler.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both onDestroy and destroy forward to the handler's onDestroy, so a loader that receives
        // both calls passes it on twice.
        if (splashHandler != null) {
            splashHandler.onDestroy();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (splashHandler != null) {
            splashHandler.onDestroy();
        }
    }

}
