/*
 * Loads a CSJ splash ad, adds its view to the banner container on show, and optionally sets up the
 * click-eye style, where a floating view is made from the container when the library starts its
 * click-eye animation. loadAfterInit builds the ad slot, stores the loaded ad in splashAd and
 * attaches download and interaction listeners that forward events to adListener. With
 * useClickEyeStyle on, setupClickEye registers a SplashClickEyeListener and hands the splash view
 * to the shared ClickEyeManager singleton, which the nested listener also uses to create, track
 * and dismiss the floating view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.listener.AdDownloadListener;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;
import com.xmiles.sceneadsdk.csjcore.TTSplashUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class CsjSplashAdLoader extends BaseAdLoader {

    /**
     * 穿山甲开屏对象
     */
    private TTSplashAd splashAd;

    /**
     * Set only in setupClickEye, so it stays null unless the click-eye style is used with an
     * Activity context.
     */
    private ClickEyeManager clickEyeManager;

    /**
     * 服务器配置是否使用点睛样式
     */
    private boolean useClickEyeStyle;
    /**
     * 开屏点睛的监听
     */
    private SplashClickEyeListener clickEyeListener;

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        return readAdvertiserInfo();
    }

    public CsjSplashAdLoader(Context context, AdSource sourceConfig, PositionConfigBean.PositionConfigItem positionConfig, IAdListener adListener, AdWorkerParams adWorkerParams, String downloadType) {
        super(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
        // positionConfig is read directly here, so it must be non-null; the flag then fixes the
        // slot shape and click-eye setup for every load of this loader.
        this.useClickEyeStyle = positionConfig.isUseIcon();
    }

    @Override
    protected void loadAfterInit() {

        AdSlot adSlot;
        // The click-eye slot is built by hand. Example: a container measured at 720x1280 requests
        // 720x1280; an unmeasured one, width or height 0, requests the app screen size; with no
        // container the 1080x1920 default stays.
        if (useClickEyeStyle) {
            AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                    .setCodeId(positionId);

            adSlotBuilder.setImageAcceptedSize(1080, 1920);

            //按容器的大小请求相匹配的图片，容器没有大小时按屏幕大小
            ViewGroup container = params.getBannerContainer();
            if (container != null) {
                int width = container.getWidth();
                int height = container.getHeight();


                if (width <= 0 || height <= 0) {
                    adSlotBuilder.setImageAcceptedSize(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight());
                } else {
                    adSlotBuilder.setImageAcceptedSize(width, height);
                }
            }

            adSlot = adSlotBuilder.build();
        } else {
            adSlot = buildAdSlot();
        }

        // The trailing 5000 is loadSplashAd's timeout in milliseconds; when it elapses onTimeout
        // moves to the next source and records "Timeout".
        getAdNative().loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                loadNext();
                loadFailStat(String.valueOf(i + "-" + s));
                LogUtils.logi(AD_LOG_TAG, "CSJLoader onError");
            }

            @Override
            public void onTimeout() {
                loadNext();
                loadFailStat("Timeout");

                LogUtils.logi(AD_LOG_TAG, "CSJLoader Timeout");
            }

            @Override
            public void onSplashAdLoad(final TTSplashAd ttSplashAd) {
                LogUtils.logi(AD_LOG_TAG, "CSJLoader onSplashAdLoad");
                splashAd = ttSplashAd;

                applyMediaExtraInfo(splashAd.getMediaExtraInfo());

                // The click-eye listener is registered before onAdLoaded fires, so it is in place
                // before any caller shows the ad.
                if (useClickEyeStyle) {
                    LogUtils.logw(AD_LOG_TAG, "服务器配置：使用点睛样式");
                    setupClickEye(splashAd, splashAd.getSplashView());
                } else {
                    LogUtils.logi(AD_LOG_TAG, "服务器配置：不使用点睛样式");
                }

                if (adListener != null) {
                    adListener.onAdLoaded();
                }

                splashAd.setDownloadListener(new AdDownloadListener(CsjSplashAdLoader.this));
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtils.logi(AD_LOG_TAG, "CSJLoader onAdClicked");
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }

                        //用户点击时移除点睛视图
                        if (clickEyeListener != null && clickEyeListener.clickEyeView != null) {
                            TTSplashUtil.removeFromParent(clickEyeListener.clickEyeView);
                            clickEyeListener.clickEyeView = null;
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtils.logi(AD_LOG_TAG, "CSJLoader onAdShow");
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        // Skip and countdown end both log click-eye support first; a skip is
                        // reported as onAdClosed, while the countdown ending is reported as
                        // onVideoFinish, not as a close.
                        logClickEyeSupport();


                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        logClickEyeSupport();


                        if (adListener != null) {
                            adListener.onVideoFinish();
                        }
                    }
                });
            }
        }, 5000);
    }

    /**
     * Acts only in click-eye mode; in debug builds the toast appears only when the material does
     * not support click eye.
     */
    private void logClickEyeSupport() {
        if (useClickEyeStyle) {
            //点睛样式，打印开屏素材是否支持点睛日志。
            boolean supportSplashClickEye = TTSplashUtil.isSupportSplashClickEye();
            String logMsg = "本次CSJ开屏素材是否支持点睛：" + supportSplashClickEye;
            LogUtils.logw(null, logMsg);
            if (SceneAdSdk.isDebug()) {
                if (!supportSplashClickEye) {
                    Toast.makeText(context, logMsg, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // Nothing happens before a load; the view is added only when it has no parent yet, since
        // Android throws IllegalStateException when adding a view that already has one, which a
        // repeated doShow would otherwise do.
        if (splashAd != null) {

            if (splashAd.getSplashView().getParent() == null) {
                if (params != null && params.getBannerContainer() != null) {
                    params.getBannerContainer().addView(splashAd.getSplashView());
                }
            }
        }
    }

    private void setupClickEye(TTSplashAd splashAd, View splashView) {
        if (splashAd == null || splashView == null) {
            return;
        }
        // Click eye needs an Activity for its window and content root; with any other context only
        // an error is logged and the ad still loads without the click-eye listener.
        if (this.context instanceof Activity) {
            Activity activity = (Activity) context;
            clickEyeListener = new SplashClickEyeListener(activity, splashAd, params.getBannerContainer(), params.isShouldShowTTSplashAnim());
            splashAd.setSplashClickEyeListener(clickEyeListener);
            clickEyeManager = ClickEyeManager.getInstance();
            clickEyeManager.show(splashAd, splashView, activity.getWindow().getDecorView());

        } else {
            LogUtils.loge(AD_LOG_TAG, "非Activity类型的Context，不支持使用点睛样式");
        }
    }

    /*----------------------获取广告源信息----------------------*/

    /**
     * 穿山甲广告信息读取，由于没有暴露，所以采用Java反射
     */
    protected JSONObject readAdvertiserInfo() throws Throwable {

        // Reads the private field "e" of the ad's runtime class and calls the declared method "bt"
        // on its value for the advertiser JSON; a missing field or method throws a reflection
        // exception to the caller.
        Class<? extends TTSplashAd> clazz = splashAd.getClass();
        Field field = clazz.getDeclaredField("e");
        field.setAccessible(true);
        Object o = field.get(splashAd);
        Class<?> clazz1 = o.getClass();
        Method method = clazz1.getDeclaredMethod("bt");
        return (JSONObject) method.invoke(o);

    }

    @Override
    protected Object getSplashAd() {
        return splashAd;
    }

    /**
     * 开屏点睛的监听
     */
    public static class SplashClickEyeListener implements ISplashClickEyeListener {
        /**
         * A soft reference, so this listener, held by the splash ad, does not alone keep the
         * activity reachable; showClickEyeView checks it before use.
         */
        private SoftReference<Activity> activityRef;
        /**
         * 显示的原始splashAd
         */
        private TTSplashAd splashAd;
        /**
         * 被复制的容器
         */
        private View containerView;

        /**
         * Set by showClickEyeView and cleared by the outer loader when the user clicks.
         */
        private View clickEyeView;
        /**
         * 是否显示TT开屏的动画
         */
        private boolean showAnim;

        public SplashClickEyeListener(Activity activity, TTSplashAd ad, View container, boolean showAnim) {
            activityRef = new SoftReference<>(activity);
            this.splashAd = ad;
            this.containerView = container;
            this.showAnim = showAnim;
        }

        @Override
        public void onSplashClickEyeAnimationStart() {
            // Without showAnim no floating view is ever created, which is why the finish callback
            // skips removal in that case.
            if (showAnim) {
                showClickEyeView();
            }
        }

        @Override
        public void onSplashClickEyeAnimationFinish() {
            // Removal needs both showAnim and a showing manager, while dismiss runs in every case
            // so the manager is reset even when nothing was added.
            ClickEyeManager manager = ClickEyeManager.getInstance();
            boolean showing = manager.isShowing();

            //不显示开屏动画时，不用移除，因为从来没添加过
            if (showAnim && showing) {
                LogUtils.logi(null, "开屏点睛样式动画结束 ，移除点睛悬浮窗");
                TTSplashUtil.removeFromParent(clickEyeView);
            }
            manager.dismiss();
        }

        @Override
        public boolean isSupportSplashClickEye(boolean b) {
            ClickEyeManager.getInstance().setSupportClickEye(b);
            return false;
        }

        private void showClickEyeView() {
            // Does nothing when the activity has been collected or the ad or container is missing,
            // leaving clickEyeView null. The content root is passed as both parent arguments, and
            // when the manager finishes, the callback tells the splash ad its click-eye animation
            // has ended.
            if (activityRef.get() != null && splashAd != null && containerView != null) {
                ClickEyeManager manager = ClickEyeManager.getInstance();
                ViewGroup decorView = (ViewGroup) activityRef.get().findViewById(android.R.id.content);
                clickEyeView = manager.createClickEyeView(containerView, decorView, decorView, new ClickEyeManager.Callback() {
                    @Override
                    public void onClickEyeFinish() {
                        if (splashAd != null) {
                            splashAd.splashClickEyeAnimationFinish();
                        }
                    }

                    @Override
                    public void onClickEyeProgress(int progress) {

                    }
                });

            }
        }

    }

}
