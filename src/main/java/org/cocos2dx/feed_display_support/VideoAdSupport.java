/*
 * Manages rewarded-video style ads by position string, forwarding each listener callback to the
 * caller as a JSON string with a numeric status. loadAdSdk builds an AdWorker with its listener
 * only when none is cached for the position. The handler from that creating call therefore keeps
 * receiving reports until the worker is dropped after a failed load, a show or a failed show.
 * showAd plays a loaded ad through AsyncRunner. A REWARD_VIDEO ad's eCPM is kept from load until
 * close, when it is posted on the EventBus.
 */
package org.cocos2dx.feed_display_support;

import android.app.Activity;

import com.xmiles.sceneadsdk.adcore.core.AdWorker;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.util.HashMap;

import org.cocos2dx.event.CocosEvent;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AsyncRunner;

/**
 * des：激励视频支撑位
 */
public class VideoAdSupport {

    private Activity mContext;
    /**
     * Entries are removed after a failed load, a show or a failed show, so the next loadAdSdk for
     * that position builds a new worker.
     */
    HashMap<String, AdWorker> mAdWorkers = new HashMap<>();
    /**
     * True only between onAdLoaded and the next load, failure or show for that position.
     */
    HashMap<String, Boolean> mAdLoaded = new HashMap<>();
    /**
     * Holds the eCPM of loaded REWARD_VIDEO ads until onAdClosed posts and removes it; other
     * source types never enter it.
     */
    HashMap<String, Double> mEcpmMap = new HashMap<>(6);
    private boolean isDestory;

    private static final String TAG = "VideoAdSupport";

    public VideoAdSupport(Activity context) {
        mContext = context;
    }

    /**
     * 加载广告
     *
     * @param jsonContent 配置的信息
     */
    public void loadAdSdk(JSONObject jsonContent, IFeedAdCallBack handler) throws JSONException {
        if (jsonContent == null || mAdWorkers == null) {
            return;
        }
        final String position = jsonContent.optString("position");
        //回调出去的json数据
        final JSONObject result = new JSONObject();
        // Shared by all callbacks of the worker, so the position and any ecpm added in onAdLoaded
        // appear in every later status report.
        result.put("position", position);

        AdWorker adWorker = mAdWorkers.get(position);

        // Reset even for a cached worker, so showAd refuses to play until the new load reports
        // back.
        mAdLoaded.put(position, false);

        if (adWorker == null) {
            // The listener, handler and result are bound only here, when the worker is created; a
            // later loadAdSdk for a cached position reloads it but keeps reporting to the first
            // call's handler.
            adWorker = new AdWorker(mContext, new SceneAdRequest(position),
                                    null, new IAdListener() {
                @Override
                public void onAdLoaded() {
                    mAdLoaded.put(position, true);
                    LogUtils.logi(TAG, "onAdLoaded adPosition = " + position);
                    try {
                        result.put("status", 1);
                        AdWorker adWorker = mAdWorkers.get(position);
                        if (adWorker != null && adWorker.getLoadedAd() != null) {
                            result.put("ecpm", adWorker.getLoadedAd().getEcpm());
                            // Only rewarded-video loads store eCPM: for example, such an ad loaded
                            // with ecpm 12.5 is posted as event 25 carrying 12.5 when it closes.
                            if (adWorker.getLoadedAd().getSourceType() == AdSourceType.REWARD_VIDEO) {//激励视频记录ecpm
                                mEcpmMap.put(position, adWorker.getLoadedAd().getEcpm());
                            }
                        }
                        handler.call(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailed(String s) {
                    LogUtils.logi(TAG, "onAdFailed adPosition = " + position + " msg = " + s);
                    try {
                        result.put("status", 2);
                        handler.call(result.toString());
                        mAdLoaded.put(position, false);
                        // Dropping the worker makes the next load start from a fresh AdWorker and
                        // listener.
                        mAdWorkers.remove(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClicked() {
                    LogUtils.logi(TAG, "onAdClicked adPosition = " + position);
                    EventBus.getDefault().post(new CocosEvent(10));
                    try {
                        result.put("status", 3);
                        handler.call(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdShowed() {
                    LogUtils.logi(TAG, "onAdShowed adPosition = " + position);
                    // A show also posts event 10 on the EventBus, the same code that a click
                    // sends.
                    EventBus.getDefault().post(new CocosEvent(10));
                    try {
                        result.put("status", 4);
                        handler.call(result.toString());
                        mAdLoaded.put(position, false);
                        // The worker is discarded once shown, so each loaded ad plays at most once
                        // and a new loadAdSdk is needed before the next showAd.
                        mAdWorkers.remove(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdShowFailed() {
                    LogUtils.logi(TAG, "onAdShowFailed adPosition = " + position);
                    try {
                        result.put("status", 5);
                        handler.call(result.toString());
                        mAdLoaded.put(position, false);
                        mAdWorkers.remove(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClosed() {
                    LogUtils.logi(TAG, "onAdClosed adPosition = " + position);
                    try {
                        result.put("status", 6);
                        handler.call(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Removing the entry after posting means a later close with no new rewarded
                    // load posts nothing.
                    if (mEcpmMap.containsKey(position)) {
                        double ecpm = mEcpmMap.get(position);
                        EventBus.getDefault().post(new CocosEvent(25, Double.valueOf(ecpm)));
                        mEcpmMap.remove(position);
                    }
                }

                @Override
                public void onSkippedVideo() {
                    // Skipping is only logged; no status goes to the handler.
                    LogUtils.logi(TAG, "onSkippedVideo adPosition = " + position);
                }

                @Override
                public void onVideoFinish() {
                    LogUtils.logi(TAG, "onVideoFinish adPosition = " + position);
                    try {
                        // Statuses 7, 8 and 9 are sent in turn by onVideoFinish,
                        // onStimulateSuccess and onRewardFinish, each on the same shared result.
                        result.put("status", 7);
                        handler.call(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStimulateSuccess() {
                    LogUtils.logi(TAG, "onStimulateSuccess adPosition = " + position);
                    try {
                        result.put("status", 8);
                        handler.call(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRewardFinish() {
                    LogUtils.logi(TAG, "onRewardFinish adPosition = " + position);
                    try {
                        result.put("status", 9);
                        handler.call(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            mAdWorkers.put(position, adWorker);
        }
        adWorker.load();
    }

    /**
     * 展示广告
     */
    public void showAd(JSONObject jsonContent) throws JSONException {
        if (mAdWorkers == null) {
            return;
        }
        final String position = jsonContent.optString("position");
        final AdWorker adWorker = mAdWorkers.get(position);
        //只在广告加载完成后展示
        if (adWorker == null || !mAdLoaded.get(position)) {
            return;
        }
        // The loaded flag is checked now, but the show happens later inside the runnable, which
        // rechecks only the destroy flag.
        AsyncRunner.execute(() -> {
            if (isDestory) {
                return;
            }
            adWorker.show(mContext);
        }, false);
    }


    public void destroy() {
        // Only the pending show in showAd checks this flag. The cached workers are dropped, and
        // listener callbacks of loads still in flight keep reporting after destroy.
        isDestory = true;
        mAdWorkers.clear();
        mAdLoaded.clear();
    }
}
