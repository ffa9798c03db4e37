/*
 * Loads a Mobvista interstitial video through either a plain handler or, when a bid token is
 * present, a bid handler, both sharing one listener that forwards results to the shared
 * IAdListener. requestMobvistaAd picks the handler by whether bidToken is empty, and doShow shows
 * whichever handler exists and reports ready. Loading has two stages: the first success only
 * resets the load timeout, and the ad counts as loaded only when the video itself has loaded. Both
 * completion and close report reward events to the host.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.lang.ref.WeakReference;

public class InterstitialVideoAdLoader extends MobvistaBaseLoader {

    /**
     * Set only on the plain path; it stays null when a bid token is used.
     */
    private MBInterstitialVideoHandler videoHandler;
    /**
     * Set only when bidToken is non-empty, and shown through showFromBid rather than show.
     */
    private MBBidInterstitialVideoHandler bidVideoHandler;

    public InterstitialVideoAdLoader(Context context, AdSource sourceConfig
            , PositionConfigBean.PositionConfigItem positionConfigItem
            , IAdListener adListener, AdWorkerParams adWorkerParams, String supplier) {
        super(context, sourceConfig, positionConfigItem, adListener, adWorkerParams, supplier);
    }

    @Override
    protected void requestMobvistaAd() {
        InterstitialVideoListener videoListener = new InterstitialVideoListener() {
            @Override
            public void onLoadSuccess(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onLoadSuccess: ");
                // This first stage resets the load timeout without calling onAdLoaded; that call
                // waits for onVideoLoadSuccess.
                resetLoadAdTimeOutHandler();
            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onVideoLoadSuccess: ");
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onVideoLoadFail(MBridgeIds newMBridgeIds, String s) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onVideoLoadFail: " + s);
                // Every video load failure calls loadNext and records the message; there is no
                // once-only guard here.
                loadNext();
                loadFailStat(s);
            }

            @Override
            public void onAdShow(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onAdShow");
                if (adListener != null) {
                    adListener.onAdShowed();
                }
                reportWinNotice();
            }

            @Override
            public void onAdClose(MBridgeIds newMBridgeIds, RewardInfo rewardInfo) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onAdClose");
                if (adListener != null) {
                    // onRewardFinish is sent before onAdClosed. After a full play the host
                    // therefore gets onRewardFinish twice, once from onVideoComplete and once
                    // here.
                    adListener.onRewardFinish();
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onShowFail(MBridgeIds newMBridgeIds, String s) {
                notifyShowFailed(-1, s);
            }

            @Override
            public void onVideoAdClicked(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onVideoAdClicked");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onVideoComplete(MBridgeIds newMBridgeIds) {
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onVideoComplete");
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onStimulateSuccess");
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onRewardFinish");

                if (adListener != null) {
                    // The host hears video finished, then stimulate success, then reward finished,
                    // in that order.
                    adListener.onVideoFinish();
                    adListener.onStimulateSuccess();
                    adListener.onRewardFinish();
                }
            }

            @Override
            public void onEndcardShow(MBridgeIds newMBridgeIds) {

            }

            @Override
            public void onAdCloseWithIVReward(MBridgeIds newMBridgeIds, RewardInfo rewardInfo) {
                // Only logs the reward details; no listener method is called.
                LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onAdCloseWithIVReward " + rewardInfo.isCompleteView() + ", " + rewardInfo.getRewardAlertStatus());
            }
        };

        // video
        if (TextUtils.isEmpty(bidToken)) {
            // A null or empty bidToken selects the plain handler and a normal load; otherwise the
            // bid handler below loads from the token.
            videoHandler = new MBInterstitialVideoHandler(context, portionId, portionId2);
            videoHandler.setInterstitialVideoListener(videoListener);
            videoHandler.load();
        } else {
            bidVideoHandler = new MBBidInterstitialVideoHandler(context, portionId, portionId2);
            bidVideoHandler.setInterstitialVideoListener(videoListener);
            bidVideoHandler.loadFromBid(bidToken);
        }
    }

    @Override
    protected boolean isVideo() {
        // Marks this loader as a video ad for the base class.
        return true;
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.INTERACTION;
    }

    @Override
    protected void doShow(Activity activity) {
        // The activity reference is updated before readiness is checked, even when nothing ends up
        // being shown.
        MBridgeSDKFactory.getMBridgeSDK().updateDialogWeakActivity(new WeakReference<>(activity));
        LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 doShow");
        // Each handler is shown only if it exists and reports ready. If neither does, the method
        // returns without showing anything and without reporting a show failure.
        if (videoHandler != null && videoHandler.isReady()) {
            videoHandler.show();
        }
        if (bidVideoHandler != null && bidVideoHandler.isBidReady()) {
            bidVideoHandler.showFromBid();
        }
    }

}
