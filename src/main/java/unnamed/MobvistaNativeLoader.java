/*
 * Loads one native feed ad through the MBridge native handlers and wraps the first returned
 * campaign in MobvistaNativeAdData for self-rendering. requestMobvistaAd builds the request
 * properties and attaches a listener that reports load, click and impression events; an impression
 * also triggers the base win notice. It creates MBBidNativeHandler when the base class holds a bid
 * token and MBNativeHandler otherwise. doShow renders only after a load produced nativeAdData, and
 * destroy releases whichever handler was created.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ScreenUtils;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.NativeListener;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.data.result.MobvistaNativeAdData;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 原生广告自渲染
 */
public class MobvistaNativeLoader extends MobvistaBaseLoader {

    /**
     * Only one of these two is created per request, chosen by bidToken. onAdLoaded passes the
     * non-null one to the ad data, and destroy releases each one that exists.
     */
    private MBNativeHandler nativeHandler;
    private MBBidNativeHandler bidNativeHandler;

    public MobvistaNativeLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String appId) {
        super(context, adSource, positionConfigItem, adListener, params, appId);
    }

    @Override
    protected void requestMobvistaAd() {
        // ad_num 1 asks for a single campaign, and onAdLoaded reads only the first one anyway.
        Map<String, Object> nativeProperties = MBNativeHandler.getNativeProperties(portionId, portionId2);
        nativeProperties.put("ad_num", 1);

        // The width is read when the request is built; a container that reports 0, or no
        // container, falls back to the screen width. For example, 0 becomes
        // ScreenUtils.getScreenWidth() and 720 stays 720.
        int widthDp = 0;
        if (params != null && params.getBannerContainer() != null) {
            widthDp = params.getBannerContainer().getWidth();
        }
        nativeProperties.put(
                "native_video_width",
                // 获取不到宽度使用全屏的宽度
                widthDp == 0 ? ScreenUtils.getScreenWidth() : widthDp
        );

        nativeProperties.put(
                "videoSupport",
                true
        );


        NativeListener.NativeAdListener nativeAdListener = new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader2 onAdLoaded");
                // A null or empty campaign list counts as a load failure and moves to the next
                // loader.
                if (campaigns != null && campaigns.size() > 0) {
                    Campaign campaign = campaigns.get(0);
                    ViewGroup bannerContainer = params != null ? params.getBannerContainer() : null;

                    // nativeHandler is non-null only on the plain path, so this hands the ad data
                    // the handler that actually loaded.
                    if (nativeHandler != null) {
                        nativeAdData = new MobvistaNativeAdData(
                                bannerContainer,
                                campaign, nativeHandler,
                                adListener
                        );
                    }
                    else {
                        nativeAdData = new MobvistaNativeAdData(
                                bannerContainer,
                                campaign, bidNativeHandler,
                                adListener
                        );
                    }

                    // The listener is told only after nativeAdData is set, so a following doShow
                    // has something to render.
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                } else {
                    loadFailStat("campaign is null");
                    loadNext();
                }
            }

            @Override
            public void onAdLoadError(String s) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader2 onAdLoadError : " + s);
                loadFailStat(s);
                loadNext();
            }

            @Override
            public void onAdClick(Campaign campaign) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader2 onAdClick : ");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            // Frame results are only logged.
            @Override
            public void onAdFramesLoaded(List<Frame> list) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader2 onAdFramesLoaded : ");

            }

            // The impression is treated as the show: onAdShowed first, then the win notice, which
            // sends only if a bid win was recorded.
            @Override
            public void onLoggingImpression(int i) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader2 onLoggingImpression : ");
                if (adListener != null) {
                    adListener.onAdShowed();
                }

                // 上报竞价成功
                reportWinNotice();
            }

        };


        // The token stored by the s2s bid; null or empty selects the plain handler.
        String tk = bidToken;

        // 根据是否有tk判定该创建何handler
        if (TextUtils.isEmpty(tk)) {
            nativeHandler = new MBNativeHandler(nativeProperties, context);
            nativeHandler.setAdListener(nativeAdListener);
            nativeHandler.load();
        }
        else {
            bidNativeHandler = new MBBidNativeHandler(nativeProperties, context);
            bidNativeHandler.setAdListener(nativeAdListener);
            bidNativeHandler.bidLoad(tk);
        }

    }

    /**
     * Also sent as the ad source type with the s2s bid request made in the base class.
     */
    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.FEED;
    }

    @Override
    protected void doShow(Activity activity) {
        if (nativeAdData != null) {
            // Updates the SDK's weak activity reference and gives the same activity to the ad data
            // before rendering; without loaded data doShow does nothing.
            MBridgeSDKFactory.getMBridgeSDK().updateDialogWeakActivity(new WeakReference<>(activity));
            ((MobvistaNativeAdData) nativeAdData).setActivity(activity);
            renderNativeView();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // super.destroy runs first; the bid handler is freed through bidRelease rather than
        // release.
        if (nativeHandler != null) {
            nativeHandler.release();
        }

        if (bidNativeHandler != null) {
            bidNativeHandler.bidRelease();
        }
    }
}
