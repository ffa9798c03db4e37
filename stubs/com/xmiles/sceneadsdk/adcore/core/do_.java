// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xmiles.sceneadsdk.adcore.ad.listener.if_;
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;

/**
 * Ad worker. A load builds a placeholder banner (no ad network) and adds it, hidden, to the
 * params' banner container; show makes it visible.
 */
public class do_ {
    private static final String TAG = "SceneAdWorker";

    /** The ecpm every worker reports; a run/test may set it. */
    public static volatile double ecpm = 0.0;

    private static volatile String pendingFailure;

    /** Makes the next load (of any worker) fail with this message; one load consumes it. */
    public static synchronized void failNextLoad(String message) {
        pendingFailure = message == null ? "" : message;
    }

    /** What boolean__2() returns. */
    public static class AdInfo {
        private final double ecpm;

        AdInfo(double ecpm) {
            this.ecpm = ecpm;
        }

        public Double for__3() {
            return ecpm;
        }
    }

    private final Activity activity;
    private final SceneAdRequest request;
    private final AdWorkerParams params;
    private final if_ listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FrameLayout placeholder;
    private boolean loaded;
    private boolean destroyed;

    public do_(Activity activity, SceneAdRequest request, AdWorkerParams params, if_ listener) {
        this.activity = activity;
        this.request = request;
        this.params = params;
        this.listener = listener;
    }

    public void float__2() {
        startLoad();
    }

    public void const__2() {
        startLoad();
    }

    public void do__15(Activity activity) {
        showAd();
    }

    public void do__16(Activity activity) {
        showAd();
    }

    public AdWorkerParams public__2() {
        return params;
    }

    public void native__2() {
        destroyed = true;
        loaded = false;
        removePlaceholder();
    }

    public AdInfo boolean__2() {
        return new AdInfo(ecpm);
    }

    private String position() {
        return request == null ? null : request.getPosition();
    }

    private void startLoad() {
        destroyed = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                String failure;
                synchronized (do_.class) {
                    failure = pendingFailure;
                    pendingFailure = null;
                }
                if (failure != null) {
                    Log.i(TAG, "load failed, position " + position() + ": " + failure);
                    if (listener != null) listener.onAdFailed(failure);
                    return;
                }
                removePlaceholder();
                ViewGroup container = params == null ? null : params.getBannerContainer();
                if (container != null) {
                    placeholder = buildPlaceholder();
                    placeholder.setVisibility(View.INVISIBLE);
                    container.addView(placeholder);
                }
                loaded = true;
                Log.i(TAG, "loaded, position " + position());
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    private void showAd() {
        if (!loaded || destroyed) {
            Log.i(TAG, "show ignored: not loaded, position " + position());
            return;
        }
        if (placeholder != null) {
            placeholder.setVisibility(View.VISIBLE);
        }
        if (listener != null) listener.onAdShowed();
    }

    private void removePlaceholder() {
        if (placeholder != null) {
            ViewGroup parent = (ViewGroup) placeholder.getParent();
            if (parent != null) parent.removeView(placeholder);
            placeholder = null;
        }
    }

    private FrameLayout buildPlaceholder() {
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout frame = new FrameLayout(activity);
        frame.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.round(100 * density)));
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        shape.setCornerRadius(8 * density);
        frame.setBackground(shape);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked();
            }
        });

        TextView word = new TextView(activity);
        word.setText("广告");
        word.setTextColor(Color.WHITE);
        word.setTextSize(18);
        frame.addView(word, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setTextSize(12);
        int pad = Math.round(6 * density);
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePlaceholder();
                loaded = false;
                if (listener != null) listener.onAdClosed();
            }
        });
        frame.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return frame;
    }
}
