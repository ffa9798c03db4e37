/*
 * Loads an ad through the full-screen video API, using the same vertical 500 by 500 slot, event
 * relay and GAME_GIFT_BONUS show call as CsjFullVideoLoader. It differs in reporting itself as an
 * INTERACTION source with isVideo false. On load it attaches a download listener and an
 * interaction listener that forwards show, click, close, completion and skip events to adListener
 * and toggles the VideoAdFloatController tip. fullScreenVideoAd is filled by the load callback and
 * dropped by destroy, so doShow and readAdvertiserJson only work between those two points.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.xmiles.sceneadsdk.adcore.ad.controller.VideoAdFloatController;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.listener.CsjDownloadListener;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class CsjInteractionLoader extends CsjLoader {

    /**
     * Holds the loaded ad between onFullScreenVideoAdLoad and destroy.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;

    public CsjInteractionLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem mPositionConfigItem, IAdListener adListener, AdWorkerParams params, String mAdConfigId) {
        super(context, adSource, mPositionConfigItem, adListener, params, mAdConfigId);
    }

    @Override
    protected void loadAfterInit() {
        // The code id is positionId, with a 500 by 500 express size, deep links on and vertical
        // orientation.
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(positionId)
            .setExpressViewAcceptedSize(500,500)
            .setSupportDeepLink(true)
            .setOrientation(TTAdConstant.VERTICAL)

            .build();

        createDocumentAnimation().loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // toString() here is the anonymous listener's, not the loader's.
                LogUtils.loge(AD_LOG_TAG, toString()+ " CSJLoader onError,sceneAdId:" + sceneAdId
                        + ",position:" + positionId + ",code: " + code + ", message: " + message);
                // loadNext() runs before loadFailStat, which gets "code-message", for example
                // "5-timeout".
                loadNext();
                loadFailStat(code + "-" + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LogUtils.logi(AD_LOG_TAG, toString()+ " CSJLoader onFullScreenVideoAdLoad sceneAdId:" + sceneAdId + ",position:"+ positionId );
                fullScreenVideoAd = ad;
                handleMediaExtraInfo( fullScreenVideoAd.getMediaExtraInfo());
                //设置下载监听
                fullScreenVideoAd.setDownloadListener(new CsjDownloadListener(CsjInteractionLoader.this));
                //设置 fullscreenVideo 播放回调
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG, "CSJLoader onAdShow sceneAdId:" + sceneAdId + ",position:"+ positionId );
                        // 广告展示回调
                        if (adListener != null){
                            adListener.onAdShowed();
                        }
                        // The tip text comes from params, or is empty when params is null. Only
                        // onVideoComplete hides it.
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
                            // Every close sends onRewardFinish and then onAdClosed, regardless of
                            // whether the video finished or was skipped.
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
                });
                // Fires only after both listeners are attached.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                LogUtils.logi(AD_LOG_TAG, toString()+ " CSJLoader onFullScreenVideoCached");
            }

            // Receives the cached ad but does nothing.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        // Skipped silently when no ad has loaded, after destroy, or with a null activity.
        if (fullScreenVideoAd != null && activity != null) {
            fullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        }
    }

    @Override
    protected boolean isVideo() {
        // False even though the ad comes from the full-screen video API. Besides the source type,
        // this is the only difference from CsjFullVideoLoader.
        return false;
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable{
        return readAdvertiserJson();
    }

    @Override
    public void destroy() {
        // super.destroy() runs first. Only the reference is dropped afterward, with no destroy
        // call on the SDK ad itself.
        super.destroy();
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd = null;
        }
    }

    @Override
    protected AdSourceType getAdSourceType() {
        // Reported as INTERACTION while the loading path stays full-screen video.
        return AdSourceType.INTERACTION;
    }

    // Reads the ad's internal JSON through reflection on the SDK's fields
    protected JSONObject readAdvertiserJson() throws Throwable{
        // Reads field b on the ad's class, invokes its no-argument method bt and casts the result
        // to JSONObject. After destroy fullScreenVideoAd is null and this throws.
        Field mInteractionAd = fullScreenVideoAd.getClass().getDeclaredField("b");
        mInteractionAd.setAccessible(true);
        Object b = mInteractionAd.get(fullScreenVideoAd);
        Method bt = b.getClass().getDeclaredMethod("bt");
        return (JSONObject) bt.invoke(b);
    }
}
