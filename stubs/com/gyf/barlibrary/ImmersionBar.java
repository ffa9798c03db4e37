// Stand-in for ImmersionBar (com.gyf.barlibrary 2.x): the barlibrary artifact is not served by
// any registry reachable here, so only the status-bar calls the app makes are kept.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

/** Per-activity status bar settings, applied to the activity's window by init(). */
public class ImmersionBar {
    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    private final Activity activity;
    private int flymeFontColorRes;
    private boolean darkFont;
    private float darkFontAlpha;
    private boolean transparentStatusBar;
    private boolean applied;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static synchronized ImmersionBar with(Activity activity) {
        ImmersionBar bar = BARS.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }

    /** Whether an instance is held for this activity (i.e. with() ran and destroy() did not). */
    public static synchronized boolean hasInstance(Activity activity) {
        return BARS.containsKey(activity);
    }

    public ImmersionBar reset() {
        flymeFontColorRes = 0;
        darkFont = false;
        darkFontAlpha = 0f;
        transparentStatusBar = false;
        return this;
    }

    public ImmersionBar flymeOSStatusBarFontColor(int colorRes) {
        flymeFontColorRes = colorRes;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean dark, float alpha) {
        darkFont = dark;
        darkFontAlpha = alpha;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        transparentStatusBar = true;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (transparentStatusBar) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        applied = true;
    }

    public void destroy() {
        synchronized (ImmersionBar.class) {
            BARS.remove(activity);
        }
    }

    public int getFlymeFontColorRes() {
        return flymeFontColorRes;
    }

    public boolean isDarkFont() {
        return darkFont;
    }

    public float getDarkFontAlpha() {
        return darkFontAlpha;
    }

    public boolean isTransparentStatusBar() {
        return transparentStatusBar;
    }

    public boolean isApplied() {
        return applied;
    }
}
