/*
 * Loads a single feed ad through the loader returned by createDocumentAnimation(), wraps the first
 * ad in CsjNativeAdData and tells adListener it loaded. The ad lands in feedAd, and doShow
 * (through nativeAdData), readAdvertiserJson and destroy all depend on it. Those calls only make
 * sense after onFeedAdLoad has run.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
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

public class CsjFeedLoader extends CsjLoader {

    /**
     * Null until onFeedAdLoad stores the first returned ad, and null again after destroy.
     */
    private TTFeedAd feedAd;

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
      return readAdvertiserJson();
    }

    public CsjFeedLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem item, IAdListener
            adListener, AdWorkerParams params, String mAdConfigId) {
        super(context, adSource, item, adListener,params, mAdConfigId);
    }

    @Override
    protected void loadAfterInit() {
        AdSlot adSlot = buildAdSlot(true);
        createDocumentAnimation().loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.logi(AD_LOG_TAG, "CSJLoader onError sceneAdId:" + sceneAdId + ",position:"+ positionId  + ",code: " + code + ", message: " + message);
                // loadNext() runs before the failure is recorded. loadFailStat gets the code and
                // message joined by a dash, so code 5 with "timeout" gives "5-timeout".
                loadNext();
                loadFailStat(code + "-" + message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                LogUtils.logi(AD_LOG_TAG, "CSJLoader onFeedAdLoad sceneAdId:" + sceneAdId + ",position:"+ positionId );
                // A null or empty list calls loadNext() but, unlike onError, records no failure
                // stat.
                if (ads == null || ads.isEmpty()) {
                    loadNext();
                    return;
                }
                // Only the first ad is kept, and nativeAdData is built before onAdLoaded so the
                // listener can already show it.
                feedAd = ads.get(0);
                nativeAdData = new CsjNativeAdData( feedAd,  adListener, CsjFeedLoader.this);
                handleMediaExtraInfo( ads.get(0).getMediaExtraInfo());
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        renderNativeView();
    }

    // Reads the ad's internal JSON through reflection on the SDK's fields
    protected JSONObject readAdvertiserJson() throws Throwable {
        // Reads field h declared on the ad's superclass, invokes its no-argument method bt and
        // casts the result. A null feedAd or a different SDK class layout surfaces as a thrown
        // exception.
        Field mInteractionAd = feedAd.getClass().getSuperclass().getDeclaredField("h");
        mInteractionAd.setAccessible(true);
        Object b = mInteractionAd.get(feedAd);
        Method bt = b.getClass().getDeclaredMethod("bt");
        return (JSONObject) bt.invoke(b);
    }

    @Override
    public void destroy() {
        // Clearing feedAd after its destroy makes a repeated destroy call skip the SDK release.
        super.destroy();
        if (feedAd != null) {
            feedAd.destroy();
            feedAd = null;
        }
    }
}
