/*
 * Wraps the ad SDK's native feed ads so callers can load, place, hide and destroy them by a
 * position string, with each stage reported as a JSON string through IFeedAdCallBack. loadAdView
 * creates or reuses one AdWorker per position and clears its loaded flag. It then attaches a
 * listener that, once the ad arrives, adds the worker's FrameLayout to the shared container off
 * screen and reports its size. showAdView moves that frame to the requested x and y and makes it
 * visible, and hideAdView sets it GONE. destroy sets a flag that the load callbacks and queued
 * runnables check before touching views.
 */
package org.cocos2dx.feed_display_support;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener;
import com.xmiles.sceneadsdk.adcore.core.AdWorker;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.util.HashMap;

import org.cocos2dx.event.CocosEvent;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AsyncRunner;

/**
 * des：信息流的广告的展示位
 */
public class FeedAdDisplaySupport {

    private Activity mContext;
    /**
     * Parent that every position's ad frame is added to; once destroy nulls it, loaded ads are
     * still reported but no longer attached.
     */
    private ViewGroup mAdsContainer;//可能需要自己的容器去包裹广告的布局
    /**
     * One worker per position, so repeated loads for the same position reuse its frame instead of
     * adding new ones.
     */
    private HashMap<String, AdWorker> mAdWorkersForNative = new HashMap<>();
    /**
     * Set false at the start of every load and true in onAdLoaded; showAdView acts only while it
     * is true, so a pending reload keeps a stale frame hidden.
     */
    private HashMap<String, Boolean> mAdLoadedForNative = new HashMap<>();
    private static final String TAG = "FeedAdDisplaySupport";
    /**
     * Set by destroy and never cleared; onAdLoaded, onAdFailed and the show and hide runnables
     * return early once it is set.
     */
    private boolean isDestory;

    public FeedAdDisplaySupport(ViewGroup adsContainer, Activity context) {

        mAdsContainer = adsContainer;
        mContext = context;
    }

    /**
     * 加载广告
     *
     * @param jsonObject 配置的信息
     */
    public void loadAdView(JSONObject jsonObject, IFeedAdCallBack handler) throws JSONException {
        if (jsonObject == null || mContext == null) {
            return;
        }
        // A missing "position" gives the empty string from optString, which is then used as an
        // ordinary map key.
        final String position = jsonObject.optString("position");
        //加载广告的宽度，注意单位换算
        int width = jsonObject.optInt("width");
        //回调出去的json数据
        final JSONObject result = new JSONObject();
        // This object is shared by every callback of this load, so keys accumulate: once status 9
        // adds width and height, later status 4 or 6 reports still carry them, along with any
        // ecpm.
        result.put("position", position);

        AdWorker adWorker = mAdWorkersForNative.get(position);

        mAdLoadedForNative.put(position, false);

        if (adWorker == null) {

            FrameLayout containerLayout = new FrameLayout(mContext);

            // Only a positive width fixes the frame's horizontal bounds to 0..width.
            if (width > 0) {
                containerLayout.setLeft(0);
                containerLayout.setRight(width);
            }

            //新的广告view内聚
            AdWorkerParams adWorkerParam = new AdWorkerParams();
            adWorkerParam.setBannerContainer(containerLayout);

            adWorkerParam.setCusStyleRenderFactory((templateId, context, viewGroup, nativeAd)
                                                           -> new CusNativeAdStyle(mContext, viewGroup));
            adWorker = new AdWorker(mContext, new SceneAdRequest(position), adWorkerParam);

            mAdWorkersForNative.put(position, adWorker);
        }

        // The listener is replaced on every call, so callbacks go to the handler and result of the
        // most recent load for this worker.
        adWorker.setAdListener(new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                if (isDestory) {
                    return;
                }
                AdWorker adWorker = mAdWorkersForNative.get(position);
                mAdLoadedForNative.put(position, true);

                try {
                    result.put("status", 1);
                    if (adWorker != null && adWorker.getLoadedAd() != null) {
                        result.put("ecpm", adWorker.getLoadedAd().getEcpm());
                    }
                } catch (JSONException ignored) {
                }
                if (handler != null) {
                    handler.call(result.toString());
                }
                if (adWorker == null) {
                    return;
                }
                AdWorkerParams workerParams = adWorker.getAdWorkerParams();
                if (mAdsContainer == null) {
                    return;
                }
                if (workerParams != null) {
                    ViewGroup nativeAdContainer = workerParams.getBannerContainer();
                    if (nativeAdContainer != null) {
                        if (nativeAdContainer.getParent() == null) {
                            // The frame is attached only once; on later loads it already has a
                            // parent and is reused in place.
                            mAdsContainer.addView(nativeAdContainer, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        // Clears the previous ad's views so the show call below renders into an
                        // empty frame.
                        nativeAdContainer.removeAllViews();
                        ViewGroup.LayoutParams params = nativeAdContainer.getLayoutParams();
                        // -1 is MATCH_PARENT: a request with width 0 makes the frame as wide as
                        // the container, while width 300 gives a 300-pixel frame.
                        params.width = width > 0 ? width : -1;
                        nativeAdContainer.setLayoutParams(params);
                        // INVISIBLE rather than GONE keeps the frame in layout, so it is measured
                        // and its height can be reported below.
                        nativeAdContainer.setVisibility(View.INVISIBLE);
                        //先移到屏幕外，展示时再定位
                        nativeAdContainer.animate().translationX(ScreenUtils.getScreenWidth()).setDuration(0).start();
                        // Posting defers the read until the view has had a chance to lay out the
                        // ad; status 9 then reports the requested width and that height.
                        nativeAdContainer.post(() -> {//这里通知下广告加载出来后的宽高
                            try {
                                result.put("status", 9);
                                result.put("width", width);
                                result.put("height", nativeAdContainer.getHeight());
                                if (handler != null) {
                                    handler.call(result.toString());
                                }
                            } catch (JSONException ignored) {

                            }
                        });
                    }
                    // The ad is shown into the frame at once, but the frame stays off screen and
                    // invisible until showAdView positions it.
                    adWorker.show(mContext);
                }
            }

            @Override
            public void onAdFailed(String s) {
                // The click, show and close callbacks have no such check and still report after
                // destroy.
                if (isDestory) {
                    return;
                }
                try {
                    result.put("status", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (handler != null) {
                    handler.call(result.toString());
                }
                LogUtils.logi(TAG, "onAdFailed " + s);
            }

            @Override
            public void onAdClicked() {
                LogUtils.logi(TAG, "onAdClicked");

                // A click is broadcast on the EventBus as event 10 in addition to status 3 for the
                // handler.
                EventBus.getDefault().post(new CocosEvent(10));
                try {
                    result.put("status", 3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (handler != null) {
                    handler.call(result.toString());
                }
            }

            @Override
            public void onAdShowed() {
                try {
                    result.put("status", 4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (handler != null) {
                    handler.call(result.toString());
                }
                LogUtils.logi(TAG, "onAdShowed");
            }

            @Override
            public void onAdClosed() {
                try {
                    result.put("status", 6);
                } catch (JSONException ignored) {
                }
                if (handler != null) {
                    handler.call(result.toString());
                }
                LogUtils.logi(TAG, "onAdClosed");
            }
        });
        // Runs for both new and reused workers, so every call starts a fresh load for that
        // position.
        adWorker.load();
    }

    /**
     * 展示广告
     */
    public void showAdView(JSONObject jsonContent) throws JSONException {
        if (jsonContent == null) {
            return;
        }
        final int x = jsonContent.optInt("x");
        final int y = jsonContent.optInt("y");
        final String position = jsonContent.optString("position");

        AdWorker adWorker = mAdWorkersForNative.get(position);
        //只在广告加载完成后展示
        if (adWorker == null || !mAdLoadedForNative.get(position)) {
            return;
        }
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (isDestory) {
                    return;
                }
                AdWorkerParams beBaseAdParams = adWorker.getAdWorkerParams();
                if (beBaseAdParams != null) {
                    ViewGroup viewGroup = beBaseAdParams.getBannerContainer();
                    if (viewGroup != null) {
                        // Setting x and y replaces the off-screen translation from onAdLoaded and
                        // puts the frame's top-left at the given coordinates.
                        viewGroup.animate().setDuration(0).x(x).y(y).start();
                        viewGroup.setVisibility(View.VISIBLE);
                    }
                }

            }
        }, false);
    }

    /**
     * 隐藏广告
     */
    public void hideAdView(JSONObject jsonContent) throws JSONException {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (isDestory || mAdWorkersForNative == null) {
                    return;
                }
                final String position = jsonContent.optString("position");
                AdWorker adWorker = mAdWorkersForNative.get(position);
                if (adWorker != null) {
                    ViewGroup viewGroup = adWorker.getAdWorkerParams().getBannerContainer();
                    if (viewGroup != null) {
                        // GONE takes the frame out of layout; a later showAdView makes it VISIBLE
                        // again while the loaded flag is still true.
                        viewGroup.setVisibility(View.GONE);
                    }
                }

            }
        }, false);

    }

    public void destroy() {
        isDestory = true;
        if (mAdsContainer != null) {
            mAdsContainer.removeAllViews();
        }
        mAdsContainer = null;
        if (mAdWorkersForNative != null) {
            // Only the workers are dropped; without a worker, showAdView and hideAdView return
            // early for every position.
            mAdWorkersForNative.clear();
        }
    }

}
