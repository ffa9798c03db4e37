/*
 * Loads a full-screen video ad with the slot from createDocumentAnimation2(). Once the ad arrives,
 * it attaches a download listener and an interaction listener that relays show, click, close,
 * completion and skip events to adListener. The interaction listener is also kept in
 * fullScreenListener, and doShow sets it on the ad again right before playing. Both fields stay
 * null until onFullScreenVideoAdLoad runs, so doShow does nothing before a successful load and
 * readAdvertiserJson throws.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.xmiles.sceneadsdk.adcore.ad.controller.VideoAdFloatController;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.listener.CsjDownloadListener;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class CsjFullVideoListenerLoader extends CsjLoader {

    /**
     * Set only in onFullScreenVideoAdLoad, and read by doShow and readAdvertiserJson.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;

    public CsjFullVideoListenerLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem mPositionConfigItem, IAdListener adListener, AdWorkerParams params, String mAdConfigId) {
        super(context, adSource, mPositionConfigItem, adListener, params, mAdConfigId);
    }

    @Override
    protected void loadAfterInit() {
        AdSlot adSlot = createDocumentAnimation2();

        createDocumentAnimation().loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The unqualified toString() here belongs to the anonymous listener, so the log
                // shows the listener object rather than the loader.
                LogUtils.loge(AD_LOG_TAG, toString()+ " CSJLoader onError,sceneAdId:" + sceneAdId
                        + ",position:" + positionId + ",code: " + code + ", message: " + message);
                // loadNext() runs first, then the failure is recorded as code-message, for example
                // "5-timeout" for code 5 and message "timeout".
                loadNext();
                loadFailStat(code + "-" + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LogUtils.logi(AD_LOG_TAG, toString()+ " CSJLoader onFullScreenVideoAdLoad sceneAdId:" + sceneAdId + ",position:"+ positionId );
                fullScreenVideoAd = ad;
                handleMediaExtraInfo( fullScreenVideoAd.getMediaExtraInfo());
                //设置下载监听
                fullScreenVideoAd.setDownloadListener(new CsjDownloadListener(CsjFullVideoListenerLoader.this));
                //设置 fullscreenVideo 播放回调
                fullScreenListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG, "CSJLoader onAdShow sceneAdId:" + sceneAdId + ",position:"+ positionId );
                        // 广告展示回调
                        if (adListener != null){
                            adListener.onAdShowed();
                        }
                        // The float tip shows params' video tips text, or an empty string when
                        // params is null. Only onVideoComplete hides it again.
                        VideoAdFloatController.getIns(application).showTip(params!=null?params.getVideoTips():"");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.logi(AD_LOG_TAG, "CSJLoader onAdVideoBarClick");
                        // 广告点击回调
                        if (adListener != null){
                            adListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        LogUtils.logi(AD_LOG_TAG, "CSJLoader onAdClose");
                        //广告关闭回调
                        if (adListener != null){
                            // Every close reports onRewardFinish before onAdClosed, whether the
                            // video completed or was skipped.
                            adListener.onRewardFinish();
                            adListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.logi(AD_LOG_TAG, "CSJLoader onVideoComplete");
                        //视频播放完成回调
                        if (adListener != null){
                            adListener.onVideoFinish();
                        }
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtils.logi(AD_LOG_TAG, "CSJLoader onSkippedVideo");
                        //跳过视频播放回调
                        if (adListener != null){
                            adListener.onSkippedVideo();
                        }
                    }
                };
                // The listener is attached to the ad here and saved in the field so doShow can set
                // the same instance again.
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(fullScreenListener);
                // onAdLoaded fires only after both listeners are attached, so a show triggered
                // from it has them in place.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                // Caching only logs here, and the overload taking the ad below does nothing.
                LogUtils.logi(AD_LOG_TAG, toString()+ " CSJLoader onFullScreenVideoCached");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        // With no loaded ad or a null activity this returns silently and the listener hears
        // nothing.
        if (fullScreenVideoAd != null && activity != null) {
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(fullScreenListener);
            fullScreenVideoAd.showFullScreenVideoAd(activity);
        }
    }

    @Override
    protected boolean isVideo() {
        // Always true for this loader.
        return true;
    }

    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenListener;
    @Override
    protected Object getAdvertisersInformation() throws Throwable{
        return readAdvertiserJson();
    }

    // Reads the ad's internal JSON through reflection on the SDK's fields
    protected JSONObject readAdvertiserJson() throws Throwable{
        // Reads field b declared directly on the ad's own class, invokes its no-argument method bt
        // and casts the result to JSONObject. Failures propagate as Throwable to the caller of
        // getAdvertisersInformation.
        Field mInteractionAd = fullScreenVideoAd.getClass().getDeclaredField("b");
        mInteractionAd.setAccessible(true);
        Object b = mInteractionAd.get(fullScreenVideoAd);
        Method bt = b.getClass().getDeclaredMethod("bt");
        return (JSONObject)bt.invoke(b);
    }
}
