// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib): a game engine/renderer is not rebuilt
// here and org.cocos2dx.lib is not served by any registry, so this keeps only the calls the app
// makes, doing the plain Android part of each.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.cocos2dx.event.CocosEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * Placeholder for the engine's game view: a solid background with a centered label. The first
 * time it is attached to a window it posts the engine's "game ready" event (CocosEvent what=1)
 * on EventBus, from the main looper.
 */
public class Cocos2dxGameView extends FrameLayout {
    private static final int BACKGROUND_COLOR = 0xFF1B3A5C;
    private static final String LABEL = "游戏";

    private boolean readyPosted;

    public Cocos2dxGameView(Context context) {
        super(context);
        setBackgroundColor(BACKGROUND_COLOR);
        TextView label = new TextView(context);
        label.setText(LABEL);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (readyPosted) {
            return;
        }
        readyPosted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CocosEvent(1, null));
            }
        });
    }
}
