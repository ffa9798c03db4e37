/*
 * Loads and shows a rewarded video through the MBridge reward-video handlers, using the bid
 * handler when the base s2s flow stored a token and the plain handler otherwise. One listener maps
 * SDK events onto the ad listener. Metadata success reports the ad loaded and resource success
 * resets the load timeout, while a load failure moves to the next loader. A show sends the win
 * notice, and a close reports either reward completion or a skip before the close itself. doShow
 * passes the user id and URL-encoded extra data to whichever handler exists, and destroy detaches
 * the listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * 激励视频
 */
public class MobvistaRewardVideoLoader extends MobvistaBaseLoader {

    /**
     * Only one of this and bidRewardVideoHandler is created per request; doShow and destroy act on
     * whichever is non-null.
     */
    private MBRewardVideoHandler rewardVideoHandler;

    private MBBidRewardVideoHandler bidRewardVideoHandler;

    public MobvistaRewardVideoLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String appId) {
        super(context, adSource, positionConfigItem, adListener, params, appId);
    }

    @Override
    protected void requestMobvistaAd() {
        LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 : " + adType);


        RewardVideoListener rewardVideoListener = new RewardVideoListener() {
            /**
             * 加载广告元数据成功
             *
             * @param ids
             */
            @Override
            public void onVideoLoadSuccess(MBridgeIds ids) {
                // The ad is reported loaded once metadata arrives, before the video resources
                // finish in onLoadSuccess.
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onVideoLoadSuccess");
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            /**
             * 加载广告资源完成
             *
             * @param ids
             */
            @Override
            public void onLoadSuccess(MBridgeIds ids) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onLoadSuccess ");
                // Resource completion does not notify the listener again; it only resets the base
                // load timeout handler.
                resetLoadAdTimeOutHandler();
            }

            /**
             * 加载视频失败
             * @param ids
             * @param s  出错信息
             */
            @Override
            public void onVideoLoadFail(MBridgeIds ids, String s) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onVideoLoadFail: " + s);
                // A load failure hands off to the next loader, then records the SDK message as the
                // fail stat.
                loadNext();
                loadFailStat(s);
            }

            /**
             * 广告打开
             * @param ids
             */
            @Override
            public void onAdShow(MBridgeIds ids) {
                // The show event drives both the listener and the win notice, which sends only
                // after a recorded bid win.
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onAdShow");
                if (adListener != null) {
                    adListener.onAdShowed();
                }

                // 上报竞价成功
                reportWinNotice();
            }

            /**
             * 广告关闭
             * @param ids
             * @param rewardInfo 奖励信息
             */
            @Override
            public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {

                // rewardInfo is read only when a listener exists. A complete view gives
                // onStimulateSuccess and then onRewardFinish, otherwise onSkippedVideo; onAdClosed
                // follows in both cases.
                if (adListener != null) {
                    // 播放完成
                    if (rewardInfo.isCompleteView()) {
                        LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onStimulateSuccess");
                        LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onRewardFinish");
                        adListener.onStimulateSuccess();
                        adListener.onRewardFinish();
                    } else {
                        LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onSkippedVideo");
                        adListener.onSkippedVideo();
                    }

                    LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onAdClose");

                    adListener.onAdClosed();
                } else {
                    LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onAdClose");
                }
            }

            /**
             * 广告打开 失败
             * @param ids
             * @param s 出错信息
             */
            @Override
            public void onShowFail(MBridgeIds ids, String s) {
                // Show failures use code -1, so the stat reads "-1-<SDK message>".
                notifyShowFailed(-1, s);
            }
            /**
             * 广告点击
             * @param ids
             */
            @Override
            public void onVideoAdClicked(MBridgeIds ids) {
                LogUtils.logi(null, "MobvistaLoader1 onVideoAdClicked");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
            /**
             * 播放完毕
             * @param ids
             */
            @Override
            public void onVideoComplete(MBridgeIds ids) {
                LogUtils.logi(null, "MobvistaLoader1 onVideoComplete");
                if (adListener != null) {
                    adListener.onVideoFinish();
                }
            }

            /**
             * 结束卡片展示
             *
             * @param mBridgeIds
             */
            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }
        };


        // Both branches set the same mute mode 2, setRewardPlus(true) and the listener before
        // loading; the bid branch loads with the stored token.
        if (TextUtils.isEmpty(this.bidToken)) {
            rewardVideoHandler = new MBRewardVideoHandler(context, portionId, portionId2);
            rewardVideoHandler.playVideoMute(2);
            rewardVideoHandler.setRewardPlus(true);
            rewardVideoHandler.setRewardVideoListener(rewardVideoListener);
            rewardVideoHandler.load();
        }
        else {
            bidRewardVideoHandler = new MBBidRewardVideoHandler(context, portionId, portionId2);
            bidRewardVideoHandler.playVideoMute(2);
            bidRewardVideoHandler.setRewardPlus(true);
            bidRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
            bidRewardVideoHandler.loadFromBid(this.bidToken);
        }

    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.REWARD_VIDEO;
    }

    /**
     * Marks this loader's ad as video for the base class.
     */
    @Override
    protected boolean isVideo() {
        return true;
    }


    @Override
    protected void doShow(Activity activity) {
        // The one-argument URLEncoder.encode used here encodes the extra data with the platform
        // default charset.
        MBridgeSDKFactory.getMBridgeSDK().updateDialogWeakActivity(new WeakReference<>(activity));
        if(rewardVideoHandler!=null) {
            rewardVideoHandler.show(makeRewardCallbackUserid(), URLEncoder.encode(makeRewardCallbackExtraData()));
        }

        if(bidRewardVideoHandler!=null) {
            bidRewardVideoHandler.showFromBid(makeRewardCallbackUserid(), URLEncoder.encode(makeRewardCallbackExtraData()));
        }
    }


    /**
     * Detaches the listeners so later SDK events are not delivered; the handlers themselves are
     * not released here.
     */
    @Override
    public void destroy() {
        super.destroy();

        if (rewardVideoHandler != null) {
            rewardVideoHandler.setRewardVideoListener(null);
        }

        if (bidRewardVideoHandler != null) {
            bidRewardVideoHandler.setRewardVideoListener(null);
        }
    }
}
