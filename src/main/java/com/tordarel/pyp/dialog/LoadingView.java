/*
 * Inflates loading_view and, while animating, spins the circle image and cycles the trailing dots
 * on the title. startAnimation runs an endless 0-to-360 animator with one turn per second, and its
 * update listener drives both views. stopAnimation removes the listeners, cancels the animator and
 * drops it, so the next start builds a fresh one.
 */
package com.tordarel.pyp.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordarel.pyp.R;

public class LoadingView extends FrameLayout {

    private ImageView circleImage;
    private TextView titleText;
    private ValueAnimator rotateAnimator;
    private String[] dotSuffixes = new String[]{".", "..", "...", "....", ".....", "......"};

    public LoadingView(Context context) {
        super(context);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated with no parent, so its root's own layout_ attributes are ignored
        // and addView applies this FrameLayout's defaults.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.loading_view, null));
        circleImage = findViewById(R.id.iv_circle);
        titleText = findViewById(R.id.tv_title);
    }

    public void startAnimation() {
        // Built on first use and again after stopAnimation; calling start again restarts it from 0.
        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofInt(0, 360);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setDuration(1000L);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (circleImage != null && titleText != null) {
                        int rotate = (int) animation.getAnimatedValue();
                        circleImage.setRotation(rotate);
                        // Each 60 degrees adds one dot. At 250, 250 / 60 = 4, which gives five
                        // dots. At 360, 360 / 60 = 6 and % 6 wraps it to index 0, which keeps the
                        // index within the six suffixes.
                        int index = (rotate / 60) % 6;
                        titleText.setText("请稍等，正在加载中" + dotSuffixes[index]);
                    }
                }
            });
        }
        rotateAnimator.start();
    }

    public void stopAnimation() {
        if (rotateAnimator != null) {
            // The listeners are removed before cancel so that no callback runs during
            // cancellation.
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

}
