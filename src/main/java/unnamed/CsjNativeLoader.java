/*
 * Loads one native ad with buildNativeSlot(), keeps it in nativeAd, wraps it in CsjNativeAdData
 * and notifies adListener. doShow then hands the activity to renderNativeInteraction.
 * readAdvertiserJson reflects into the same nativeAd, and destroy releases it before the base
 * class cleans up.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.data.result.CsjNativeAdData;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class CsjNativeLoader extends CsjLoader {

    /**
     * Set from the first ad of onNativeAdLoad and not cleared by destroy.
     */
    private TTNativeAd nativeAd;

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        return readAdvertiserJson();
    }

    public CsjNativeLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem mPositionConfigItem, IAdListener adListener, AdWorkerParams params, String mAdConfigId) {
        super(context, adSource, mPositionConfigItem, adListener, params, mAdConfigId);
    }

    @Override
    protected void loadAfterInit() {
        createDocumentAnimation().loadNativeAd(buildNativeSlot(), new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int i, String s) {
                // Unlike the success path this logs nothing. loadNext() runs, then the failure is
                // recorded as code-message.
                loadNext();
                loadFailStat(i+ "-"+ s);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // A null or empty list is treated as a failure: loadNext() plus a fixed failure
                // message.
                if (null == list || list.isEmpty()) {
                    loadNext();
                    loadFailStat("加载广告数据为null");
                    return;
                }
                nativeAd = list.get(0);
                handleMediaExtraInfo(nativeAd.getMediaExtraInfo());
                // Media extra info is handled before nativeAdData exists, and both happen before
                // onAdLoaded.
                nativeAdData = new CsjNativeAdData(nativeAd, adListener, CsjNativeLoader.this);
                LogUtils.logi(AD_LOG_TAG, "CSJLoader onNativeAdLoad");
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        renderNativeInteraction(activity);
    }

    private AdSlot buildNativeSlot() {
        // Requests one ad with images accepted at 600 by 257 and deep links allowed.
        return new AdSlot.Builder()
                .setCodeId(positionId)  // Tip: 广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(2)
                .setAdCount(1)
                .build();
    }


    // Reads the ad's internal JSON through reflection on the SDK's fields
    protected JSONObject readAdvertiserJson() throws Throwable {
        // Reads field h declared on the ad's superclass, calls its no-argument method bt and casts
        // the result to JSONObject. It throws if nativeAd is null or the layout differs.
        Field mInteractionAd = nativeAd.getClass().getSuperclass().getDeclaredField("h");
        mInteractionAd.setAccessible(true);
        Object b = mInteractionAd.get(nativeAd);
        Method bt = b.getClass().getDeclaredMethod("bt");
        return (JSONObject) bt.invoke(b);
    }

    @Override
    public void destroy() {
        // The SDK ad is destroyed before super.destroy() and nativeAd is kept, so a second destroy
        // call releases it again.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.destroy();
    }
}
