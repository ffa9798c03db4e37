/*
 * Loads a full-screen video ad from an inline slot. On arrival it attaches a download listener
 * plus an interaction listener that relays show, click, close, completion and skip events to
 * adListener and shows or hides the VideoAdFloatController tip. The ad sits in fullScreenVideoAd,
 * which doShow plays with the GAME_GIFT_BONUS scene and readAdvertiserJson inspects by reflection,
 * so both need a completed load. getAdSourceType reports FULL_VIDEO and isVideo reports true.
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

public class CsjFullVideoLoader extends CsjLoader {

    /**
     * Null until onFullScreenVideoAdLoad stores the loaded ad.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;

    public CsjFullVideoLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem mPositionConfigItem, IAdListener adListener, AdWorkerParams params, String mAdConfigId) {
        super(context, adSource, mPositionConfigItem, adListener, params, mAdConfigId);
    }

    @Override
    protected void loadAfterInit() {
        // The slot asks for positionId's ad with a 500 by 500 express size, deep links allowed and
        // vertical orientation.
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(positionId)
            .setExpressViewAcceptedSize(500,500)
            .setSupportDeepLink(true)
            .setOrientation(TTAdConstant.VERTICAL)

            .build();

        createDocumentAnimation().loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // toString() resolves to the anonymous listener, not the loader.
                LogUtils.loge(AD_LOG_TAG, toString()+ " CSJLoader onError,sceneAdId:" + sceneAdId
                        + ",position:" + positionId + ",code: " + code + ", message: " + message);
                // loadNext() runs before loadFailStat records code-message, for example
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
                fullScreenVideoAd.setDownloadListener(new CsjDownloadListener(CsjFullVideoLoader.this));
                //设置 fullscreenVideo 播放回调
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG, "CSJLoader onAdShow sceneAdId:" + sceneAdId + ",position:"+ positionId );
                        // 广告展示回调
                        if (adListener != null){
                            adListener.onAdShowed();
                        }
                        // Uses params' video tips text, or an empty string when params is null.
                        // onVideoComplete hides the tip.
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
                            // onRewardFinish is sent before onAdClosed on every close, whether the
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
                });
                // Reported only after both listeners are set on the ad.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                LogUtils.logi(AD_LOG_TAG, toString()+ " CSJLoader onFullScreenVideoCached");
            }

            // The cached overload that receives the ad does nothing.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        // Nothing happens, and no callback fires, when the ad isn't loaded or activity is null.
        if (fullScreenVideoAd != null && activity != null) {
            // Plays with the GAME_GIFT_BONUS scene and a null third argument.
            fullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        }
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable{
       // Any reflection exception passes straight through to the caller.
       return readAdvertiserJson();
    }


    @Override
    protected AdSourceType getAdSourceType() {
        // Marks this loader as a full-video source, unlike CsjInteractionLoader, which shares its
        // loading code.
        return AdSourceType.FULL_VIDEO;
    }

    // Reads the ad's internal JSON through reflection on the SDK's fields
    protected JSONObject readAdvertiserJson() throws Throwable{
        // Reads field b on the ad's own class, calls its no-argument method bt and casts the
        // result to JSONObject. A null ad or a different SDK layout throws to the caller.
        Field mInteractionAd = fullScreenVideoAd.getClass().getDeclaredField("b");
        mInteractionAd.setAccessible(true);
        Object b = mInteractionAd.get(fullScreenVideoAd);
        Method bt = b.getClass().getDeclaredMethod("bt");
        return (JSONObject) bt.invoke(b);
    }
}
