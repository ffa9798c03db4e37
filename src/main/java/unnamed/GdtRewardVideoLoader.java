/*
 * Loads a rewarded video through RewardVideoAD and forwards its callbacks for load, show, click,
 * reward, video completion, close and errors to adListener. Two flags guard repeats. loadedOnce
 * lets only the first onADLoad count, and it splits onError into a load failure that moves to
 * loadNext and a show failure. shown keeps doShow from calling showAD more than once.
 * rewardVideoAd is created in loadAd. reportBiddingLoss skips while it is null, and fallbackLoad,
 * reached through getAdvertisersInformation, requires it. A won bid is reported when onADShow
 * fires, not at load time.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广点通激励视频加载器
 */
public class GdtRewardVideoLoader extends GdtAdLoader {

    /**
     * Created by createRewardVideoAd in loadAd and replaced on every loadAd call.
     */
    private RewardVideoAD rewardVideoAd;
    /**
     * Only ever set to true. Before the first onADLoad an error counts as a load failure, and
     * after it as a show failure.
     */
    private boolean loadedOnce = false;
    /**
     * Set just before showAD. It acts as a local guard alongside the SDK's own hasShown.
     */
    private boolean shown = false;

    public GdtRewardVideoLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem adPosition, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, adPosition, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        return fallbackLoad();
    }

    @Override
    protected void reportBiddingLoss(String lossChannel, int price) {
        if (rewardVideoAd != null) {
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" +
                    positionId + " 回传媒体竞价失败，sourceChannel：" + lossChannel + "，输给的ecpm：" + price);
            rewardVideoAd.sendLossNotification(price, 1, lossChannel);
        }
    }

    @Override
    protected void loadAd() {

        //拉 SDK 激励视频广告加载回调接口
        RewardVideoADListener rewardVideoADListener = new RewardVideoADListener() {

            /**
             * 广告加载成功
             **/
            @Override
            public void onADLoad() {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoLoader.this.toString() + " 广点通激励视频：onADLoad" + ",sceneAdId:" + sceneAdId + ",position:" + positionId);
                // Later onADLoad calls return here, so applyEcpm and onAdLoaded run at most once
                // for this instance.
                if (loadedOnce) {
                    return;
                }
                loadedOnce = true;
                applyEcpm(rewardVideoAd.getECPM(), rewardVideoAd.getECPMLevel());

                loadSucceed = true;

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            /**
             * 视频素材缓存成功
             **/
            @Override
            public void onVideoCached() {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoLoader.this.toString() + " 广点通激励视频：onVideoCached");
            }

            /**
             * 广告曝光回调
             **/
            @Override
            public void onADShow() {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoLoader.this.toString() + " 广点通激励视频：onADShow" + ",sceneAdId:" + sceneAdId + ",position:" + positionId);
                // A win is reported only when bidding was won. adjustedEcpm is sent to both the
                // SDK and sendWinNotice before onAdShowed.
                if (biddingWon && rewardVideoAd != null) {
                    LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" +
                            positionId + " 回传媒体竞价成功，二价的ecpm：" + adjustedEcpm);
                    rewardVideoAd.sendWinNotification(adjustedEcpm);
                    sendWinNotice(adjustedEcpm);
                }
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            /**
             * 广告曝光回调
             */
            @Override
            public void onADExpose() {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoLoader.this.toString() + " 广点通激励视频：onADExpose" + ",sceneAdId:" + sceneAdId + ",position:" + positionId);
            }

            /**
             * 激励视频触发激励
             **/
            @Override
            public void onReward(Map<String, Object> map) {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoLoader.this.toString() + " 广点通激励视频：onReward");
                // transId is read from the reward map only so it can be logged.
                Object transId = map.get("transId");
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoLoader.this.toString() + transId);
                if (adListener != null) {
                    // The reward reaches the app as onStimulateSuccess.
                    adListener.onStimulateSuccess();
                }
            }

            @Override
            public void onADClick() {
                LogUtils.logd(AD_LOG_TAG, "广点通激励视频：onADClick");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onVideoComplete() {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoLoader.this.toString() + " 广点通激励视频：onVideoComplete");
                if (adListener != null) {
                    adListener.onVideoFinish();
                }
            }

            /**
             * 激励视频广告被关闭
             **/
            @Override
            public void onADClose() {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoLoader.this.toString() + " 广点通激励视频：onADClose");
                if (adListener != null) {
                    // On close, onRewardFinish always comes before onAdClosed.
                    adListener.onRewardFinish();
                    adListener.onAdClosed();
                }
            }

            /**
             * 广告流程出错
             **/
            @Override
            public void onError(AdError adError) {
                LogUtils.logd(AD_LOG_TAG, GdtRewardVideoLoader.this.toString() +
                        " 广点通激励视频：" + "sceneAdId:" + sceneAdId + ",position:" + positionId + "onError： " + (adError != null ? adError.getErrorMsg() : ""));
                // A null error is only logged. It triggers neither loadNext nor onAdShowFailed.
                if (adError != null) {
                    if (!loadedOnce) {
                        sendLossNotice("", 0, 3);
                        loadFailStat(adError.getErrorCode() + "-" + adError.getErrorMsg());
                        loadNext();
                    } else {
                        showFailStat(adError.getErrorCode() + "-" + adError.getErrorMsg());

                        if (adListener != null) {
                            adListener.onAdShowFailed();
                        }
                    }
                }
            }
        };

        // seatId is passed unchanged, so choosing a constructor for an empty value is left to
        // createRewardVideoAd.
        rewardVideoAd = createRewardVideoAd(application, positionId, rewardVideoADListener, seatId);
        rewardVideoAd.loadAD();
    }

    @Override
    public boolean isShow() {
        // Returns true once doShow has set shown. Before that it defers to the SDK's hasShown, and
        // it is false when no ad was created.
        if (!shown) {
            return rewardVideoAd != null && rewardVideoAd.hasShown();
        }

        return true;
    }

    @Override
    protected void doShow(Activity activity) {
        // A second doShow call only logs a warning, so showAD never runs twice through this path.
        if (shown) {
            LogUtils.logw(null, "gdt reward video has been show once before 1");
            return;
        }
        //调用激励视频实例的 showAD() 方法
        if (rewardVideoAd != null) {
            // shown is set only when the SDK reports the ad as not yet shown. A null rewardVideoAd
            // makes this call a silent no-op.
            if (!rewardVideoAd.hasShown()) {
                shown = true;
                rewardVideoAd.showAD();
            } else {
                LogUtils.logw(null, "gdt reward video has been show once before 2");
            }
        }
    }

    protected JSONObject fallbackLoad() throws Throwable {
        // Walks two superclasses up from the ad's class for field "a". It then reads field "a" of
        // that value, then field "l" of the next one, and finally invokes "F" declared on the
        // superclass of the last value. A missing field or method throws.
        Field field1 = rewardVideoAd.getClass().getSuperclass().getSuperclass().getDeclaredField("a");
        field1.setAccessible(true);

        Object obj1 = field1.get(rewardVideoAd);

        Field field2 = obj1.getClass().getDeclaredField("a");
        field2.setAccessible(true);

        Object obj2 = field2.get(obj1);
        Field field3 = obj2.getClass().getDeclaredField("l");
        field3.setAccessible(true);
        Object obj3 = field3.get(obj2);
        Method method = obj3.getClass().getSuperclass().getDeclaredMethod("F");

        return (JSONObject) method.invoke(obj3);
    }

    @Override
    protected boolean isVideo() {
        return true;
    }
}
