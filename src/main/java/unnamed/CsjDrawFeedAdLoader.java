/*
 * Loads one draw-feed video ad from the CSJ ad library and shows it through BaseAdLoader's
 * native-ad pipeline. loadAfterInit keeps the first returned ad in drawFeedAd and wraps it as
 * nativeAdData, and doShow uses drawFeedAd directly, so it must follow a successful load.
 * wrapperRender swaps in a DrawVideoAdRender when a banner container is given, and
 * readAdvertiserInfo reaches into the loaded ad by reflection for its advertiser JSON.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.data.result.CsjDrawFeedAdData;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.ad.view.style.DrawVideoAdRender;
import com.xmiles.sceneadsdk.adcore.ad.view.style.NativeAdRender;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class CsjDrawFeedAdLoader extends BaseAdLoader {

    private TTDrawFeedAd drawFeedAd;

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        return readAdvertiserInfo();
    }

    public CsjDrawFeedAdLoader(Context context, AdSource sourceConfig, PositionConfigBean.PositionConfigItem positionConfig, IAdListener adListener, AdWorkerParams adWorkerParams, String downloadType) {
        super(context, sourceConfig, positionConfig, adListener, adWorkerParams, downloadType);
    }

    @Override
    protected void loadAfterInit() {
        // On an error or an empty list the loader moves to the next source via loadNext and
        // records a failure stat; an error joins code and message, so code 5 with message "x"
        // gives "5-x".
        getAdNative().loadDrawFeedAd(buildAdSlot(), new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int i, String s) {
                loadNext();
                loadFailStat(String.valueOf(i + "-" + s));
                LogUtils.logi(AD_LOG_TAG, "CSJLoader onError");
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    loadNext();
                    loadFailStat("加载广告数据为null");
                    return;
                }

                // Only the first ad of the list is kept; any others are ignored.
                drawFeedAd = ads.get(0);
                applyMediaExtraInfo(drawFeedAd.getMediaExtraInfo());

                //允许中断视频播放
                drawFeedAd.setCanInterruptVideoPlay(true);

                // nativeAdData is set before onAdLoaded fires, so a listener that shows the ad at
                // once already finds it.
                nativeAdData = new CsjDrawFeedAdData(drawFeedAd, adListener, CsjDrawFeedAdLoader.this);

                if (adListener != null) {
                    adListener.onAdLoaded();
                }

            }

        });
    }

    @Override
    protected NativeAdRender wrapperRender(NativeAdRender render) {
        // A render that is already a DrawVideoAdRender is returned unchanged, and without a banner
        // container the base result is kept as well.
        NativeAdRender result = super.wrapperRender(render);
        if (result instanceof DrawVideoAdRender) {
            //已经包装过了
            return result;
        }

        ViewGroup targetView = null;
        if (params != null) {
            targetView = params.getBannerContainer();
        }
        if (targetView == null) {
            return result;
        }


        DrawVideoAdRender myRender = new DrawVideoAdRender(application, targetView);
        if (params.getDrawVideoBtnColors() != null) {
            myRender.setDrawVideoBtnColors(params.getDrawVideoBtnColors());
        }
        int drawVideoBtnTextColor = params.getDrawVideoBtnTextColor();
        // A text colour of 0 counts as unset, so the render keeps its own default.
        if (drawVideoBtnTextColor != 0) {
            myRender.setDrawVideoBtnTextColor(drawVideoBtnTextColor);
        }

        return myRender;
    }

    @Override
    protected void doShow(Activity activity) {
        if (activity != null) {
            drawFeedAd.setActivityForDownloadApp(activity);
        }
        renderNativeView();
    }

    /*----------------------获取广告源信息----------------------*/

    /**
     * 穿山甲广告信息读取，由于没有暴露，所以采用Java反射
     */
    protected JSONObject readAdvertiserInfo() throws Throwable {

        // The field "h" is looked up two classes above the ad's runtime class, and the declared
        // method "bt" on its value supplies the JSON; if the library's class layout differs, a
        // reflection exception propagates to the caller.
        Class<?> clazz = drawFeedAd.getClass().getSuperclass().getSuperclass();

        Field field = clazz.getDeclaredField("h");
        field.setAccessible(true);
        Object o = field.get(drawFeedAd);
        Class<?> clazz1 = o.getClass();
        Method method = clazz1.getDeclaredMethod("bt");
        return (JSONObject) method.invoke(o);
    }

    @Override
    public void destroy() {
        // drawFeedAd stays null when nothing loaded, so it is released only when present, then the
        // base cleanup runs.
        if (drawFeedAd != null) {
            drawFeedAd.destroy();
        }
        super.destroy();
    }
}
