/*
 * Manages feed ad slots, each keyed by a position string and shown inside a host ViewGroup, and
 * reports each slot's progress to a JsonCallback as JSON text. loadAdView creates or reuses a
 * worker for the position, along with an invisible FrameLayout added to the container, then
 * registers a listener and starts the load. That listener marks the slot loaded, reports its
 * status and then reports the measured size. showAdView moves a loaded slot's FrameLayout and
 * makes it visible, hideAdView detaches it and drops its worker, and destroy clears everything.
 * The destroyed flag makes late callbacks and queued runnables return early.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.LogUtils;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdHelper {
    private static final String TAG = "FeedAdDisplaySupport";
    private Activity activity;
    private ViewGroup container;
    /**
     * Holds one worker per position, from the first loadAdView for that position until hideAdView
     * or destroy removes it.
     */
    private HashMap<String, com.xmiles.sceneadsdk.adcore.core.do_> adWorkers = new HashMap<>();    // 广告加载器
    /**
     * Reset to false by every loadAdView and set to true by the first onAdLoaded; showAdView does
     * nothing for a position until its flag is true.
     */
    private HashMap<String, Boolean> loadedStates = new HashMap<>();        // 是否加载完毕
    /**
     * Only destroy sets this, and nothing clears it, so an instance is not usable again after
     * destroy.
     */
    private boolean destroyed;

    public FeedAdHelper(ViewGroup container, Activity activity) {
        this.container = container;
        this.activity = activity;
    }

    /**
     * Does nothing when params, activity or container is null. One pstatus object is shared by
     * every callback of this load, so each report keeps the fields written by earlier ones; for
     * example, the size report still carries the ecpm written on load.
     */
    public void loadAdView(JSONObject params, JsonCallback callback) throws JSONException {
        if (params == null) return;
        if(activity == null || container == null) return;
        LogUtils.e(TAG, "loadAdView");
        String position = params.optString("position");
        // Used as the FrameLayout's layout width and echoed in the size report; optInt gives 0
        // when the key is missing.
        int width = params.optInt("width");
        JSONObject pstatus = new JSONObject();
        pstatus.put("position", position);
        // 如果容器内已经有
        com.xmiles.sceneadsdk.adcore.core.do_ worker = adWorkers.get(position);
        // Resetting this before a worker is reused lets a repeated load for the same position
        // deliver a fresh loaded report instead of being treated as already loaded.
        loadedStates.put(position, false);

        // Only the first load for a position builds the FrameLayout and worker, so the view is
        // added to container once; later loads reuse both.
        if (worker == null) {
            FrameLayout bannerContainer = new FrameLayout(activity);        // banner 容器
            // The slot stays hidden until showAdView has placed it, so it never appears at its
            // default layout spot.
            bannerContainer.setVisibility(View.INVISIBLE);      // 初始化隐藏
            container.addView(bannerContainer, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 广告参数
            AdWorkerParams adWorkerParams = new AdWorkerParams();
            adWorkerParams.setBannerContainer(bannerContainer);
            // 创建广告加载器
            worker = new com.xmiles.sceneadsdk.adcore.core.do_(activity, new SceneAdRequest(position), adWorkerParams);
            adWorkers.put(position, worker);
        }
        // A listener is registered on every call, including when an existing worker is reused,
        // before float__2 at the end of the method.
        worker.if__5(new com.xmiles.sceneadsdk.adcore.ad.listener.if_() {
            @Override
            public void onAdLoaded() {
                // 如果广告视图已经被销毁了, 则跳出
                if (destroyed) return;
                LogUtils.e(TAG, "onAdLoaded");
                // The worker is looked up again at callback time. If hideAdView has removed it by
                // then, w is null and the method stops right after the status callback.
                final com.xmiles.sceneadsdk.adcore.core.do_ w = adWorkers.get(position);
                // 如果已经加载完成了
                if (loadedStates.containsKey(position) && loadedStates.get(position)) {
                    return;
                }
                // The slot is marked loaded before anything is reported, so a second onAdLoaded
                // for the same load returns at the check above and status 1 is sent only once.
                loadedStates.put(position, true);
                try {
                    pstatus.put("status", 1);
                    // The ecpm field is added only when extends__2 returns non-null.
                    if (w != null && w.extends__2() != null) {
                        pstatus.put("ecpm", w.extends__2().for__3());
                    }
                } catch (JSONException ignored) {}
                // 如果加载完成
                if (callback != null) {
                    // This first report carries status 1, plus ecpm when present, before any size
                    // is known.
                    callback.call(pstatus.toString());
                }
                if (w == null) {
                    return;
                }
                AdWorkerParams adParam = w.public__2();
                if (container == null) return;
                if (adParam != null){
                    final ViewGroup viewcontiner = adParam.getBannerContainer();   // 广告容器
                    if (viewcontiner != null) {   // 如果有广告视图, 则处理
                        w.do__15(activity);
                        // Posting delays the size measurement until the queued message runs after
                        // the current layout work, when getHeight is more likely to be nonzero.
                        viewcontiner.post(() -> {       // 展示广告视图
                            reportAdSize(pstatus, width, viewcontiner, position, callback);
                        });
                    }
                }
            }

            /**
             * 展示广告视图
             * @param pstatus 广告位置状态
             * @param width 广告宽
             * @param viewcontiner 广告容器
             * @param position 广告位
             * @param callback 回调接口
             */
            private static void reportAdSize(
                    JSONObject pstatus, int width, ViewGroup viewcontiner, final String position,
                    final JsonCallback callback) {
                try {
                    pstatus.put("status", 9);      //展示广告
                    pstatus.put("width", width);        // 设置广告宽度
                    int height = viewcontiner.getHeight();
                    pstatus.put("height", height);      // 拿到广告的高
                    // 如果高度是0, 则等待布局完成后再回调
                    if (height <= 0) {
                        // A height of zero or less is not reported. Sending waits for
                        // onContainerLayout, so the caller never receives a 0 height with status
                        // 9.
                        LogUtils.e(TAG, "信息流通过post获取的高度为0");
                        final ViewTreeObserver.OnGlobalLayoutListener listener = () -> onContainerLayout(viewcontiner, pstatus, position, width, callback);
                        // 移除之前的布局监听器
                        Object tag = viewcontiner.getTag();
                        // The pending listener is kept in the container's tag, so a repeated
                        // report for the same container replaces the earlier listener instead of
                        // stacking a second one.
                        if (tag instanceof ViewTreeObserver.OnGlobalLayoutListener) {
                            viewcontiner.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) tag);
                        }
                        viewcontiner.setTag(listener);   // 为容器添加布局监听器
                        viewcontiner.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                    } else {
                        // 高度是有值的
                        pstatus.put("height", height);
                        LogUtils.e(TAG, "信息流宽高确认了, 广告位： " + position + ", 宽：" + width + ", 高：" + height);
                        // A positive height is reported at once, with status 9, width and height.
                        if (callback != null) callback.call(pstatus.toString());
                    }
                }catch (JSONException ignored) {}
            }

            /**
             * 全局布局监听器，当添加view完成后会触发
             * @param viewcontiner 广告布局容器
             * @param pstatus 广告在此时状态
             * @param position 广告位
             * @param width 广告宽
             * @param callback  回调接口
             */
            private static void onContainerLayout(
                    ViewGroup viewcontiner, JSONObject pstatus, String position, int width,
                    JsonCallback callback) {
                // Heights of 10 or less produce no callback and leave the listener registered. For
                // example, a pass measuring 8 is ignored and a later pass measuring 250 sends the
                // report and unregisters.
                int height = viewcontiner.getHeight();
                // 全局布局监听器将会一直处于监听状态
                // 这一步决定先不销毁等待正确的宽高之后再销毁      // 如果高度大于10，则代表高度正常了，没有刷新为0了
                if (height > 10) {
                    try {
                        pstatus.put("height", height);      // 再次设置高
                        LogUtils.e(TAG, "信息流宽高确认了, 广告位： "+ position + ", 宽：" + width + ", 高：" + height);
                        if (callback != null) {
                            callback.call(pstatus.toString());      // 回调
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 移除全局布局监听器
                    Object tag = viewcontiner.getTag();
                    // The listener is found through the tag and removed, and the tag is cleared,
                    // so a later reportAdSize on this container has nothing stale to remove.
                    if (tag instanceof ViewTreeObserver.OnGlobalLayoutListener) {
                        ViewTreeObserver.OnGlobalLayoutListener listener = (ViewTreeObserver.OnGlobalLayoutListener) tag;
                        viewcontiner.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                        viewcontiner.setTag(null);      // 清除容器的标签
                    }
                }
            }

            @Override
            public void onAdFailed(String message) {
                // 如果广告视图已经被销毁了, 则跳出
                if (destroyed) return;
                // Failure sends status 2 with the position and sends no size.
                try {
                    pstatus.put("status", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.call(pstatus.toString());
                }
                LogUtils.e(TAG, "onAdFailed " + message);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
                LogUtils.e(TAG, "onAdClicked");
            }

            @Override
            public void onAdShowed() {
                // Status 4 is written into the same pstatus, so this JSON can also hold the ecpm
                // and size fields set earlier.
                try {
                    pstatus.put("status", 4);   // 展示广告
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.call(pstatus.toString());
                }
                LogUtils.e(TAG, "onAdShowed");
            }
        });
        worker.float__2();
    }


    /**
     * Places a loaded slot at params x and y, which default to 0 when absent. It returns without
     * action when the position has no worker or its load has not completed.
     */
    public void showAdView(final JSONObject params) throws JSONException {
        if (params == null) return;
        LogUtils.e(TAG, "showAdView");
        String position = params.optString("position");
        com.xmiles.sceneadsdk.adcore.core.do_ worker = adWorkers.get(position);
        // 未加载完成则不展示
        if (worker == null || !loadedStates.get(position)) {
            return;
        }
        // The view work runs through AsyncRunner.execute with false. destroyed is checked again
        // inside, because destroy may run between scheduling and execution.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                AdWorkerParams adParam = worker.public__2();
                if (adParam != null) {
                    final ViewGroup viewcontiner = adParam.getBannerContainer();
                    if (viewcontiner != null) {
                        int x = params.optInt("x");
                        int y = params.optInt("y");
                        // When bottom is set, y becomes the value new_.if__5 returns for the
                        // container minus the container's height, replacing params.y.
                        if (params.optBoolean("bottom")) {
                            y = com.qmuiteam.qmui.util.new_.if__5(viewcontiner) - viewcontiner.getHeight();
                        }
                        // A zero-duration animation applies the absolute x and y at once, and
                        // visibility is switched on only after that.
                        viewcontiner.animate().setDuration(0).x(x).y(y).start();
                        viewcontiner.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, false);
    }

    /**
     * Detaches the slot's FrameLayout and forgets its worker, so the next loadAdView for that
     * position builds a new view and worker. The loadedStates entry stays until that next load
     * resets it.
     */
    public void hideAdView(final JSONObject params) throws JSONException {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (adWorkers == null || container == null) {
                    return;
                }
                String position = params.optString("position");
                com.xmiles.sceneadsdk.adcore.core.do_ worker = adWorkers.get(position);
                if (worker == null) {
                    return;
                }
                final ViewGroup viewcontiner = worker.public__2().getBannerContainer();
                if (viewcontiner != null) {
                    // The children are cleared before the FrameLayout itself is removed from
                    // container.
                    viewcontiner.removeAllViews();
                    container.removeView(viewcontiner);
                }
                worker.return__2();     // 广告加载器去除持有
                // After this removal, a late onAdLoaded for the position finds no worker and stops
                // after its status callback.
                adWorkers.remove(position);     // 广告加载器容器移除对象
            }
        }, false);
    }

    /**
     * The flag is set first so that flag-checking callbacks and queued runnables stop. Dropping
     * container then also makes later loadAdView calls return at once.
     */
    public void destroy() {
        destroyed = true;    // 视图销毁了
        if (container != null) {
            container.removeAllViews();
        }
        container = null;
        // 广告加载器，还持有届时需要销毁
        if (adWorkers != null) {
            // return__2 is called on every remaining worker before the map is cleared;
            // loadedStates is left untouched.
            for (com.xmiles.sceneadsdk.adcore.core.do_ worker : adWorkers.values()) {
                worker.return__2();     // 广告加载器去除持有
            }
            adWorkers.clear();
        }
    }
}
