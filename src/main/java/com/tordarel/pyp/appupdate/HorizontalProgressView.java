/*
 * Draws a horizontal progress bar with round ends: a grey track across the whole width, and on top
 * of it a yellow gradient segment whose length is the progress fraction. The bar's thickness
 * always equals the view's height and is recomputed on every draw. setProgress clamps its input to
 * the range 0 to 1 and requests a redraw. The colours are fixed in initPaints.
 */
package com.tordarel.pyp.appupdate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalProgressView extends View {

    private float progress = 0.f;
    private int trackColor;
    private int primaryColor;
    private int gradientStartColor;
    private int gradientEndColor;

    private Paint trackPaint;
    private Paint progressPaint;
    private int barHeight;

    public HorizontalProgressView(Context context) {
        super(context);
        initPaints(context, null);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        trackColor = Color.parseColor("#B5B5B5");
        primaryColor = Color.parseColor("#FF6100");
        gradientStartColor = Color.parseColor("#ffb21c");
        gradientEndColor = Color.parseColor("#ffd326");

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setDither(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(trackColor);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawProgress(canvas);
    }

    private void drawTrack(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        barHeight = getHeight();
        trackPaint.setStrokeWidth(barHeight);
        // The line runs from half the height in from each edge, and the round caps add half a
        // stroke at each end, so the track fills exactly the view width.
        canvas.drawLine(barHeight / 2, height / 2, width - barHeight / 2, height / 2, trackPaint);
    }

    private void drawProgress(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        barHeight = getHeight();
        progressPaint.setStrokeWidth(barHeight);
        // The gradient spans the whole view width rather than the filled part, so a short bar only
        // shows colours from near the start of the gradient.
        LinearGradient gradient = new LinearGradient(0, 0, width, 0, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
        progressPaint.setShader(gradient);
        // For example, width 400, height 20 and progress 0.5 give (400 - 20) * 0.5 = 190, a line
        // from x=10 to x=200 that reaches 0 to 210 with its caps.
        int lineWidth = (int) ((width - barHeight) * progress);
        canvas.drawLine(barHeight / 2, height / 2, barHeight / 2 + lineWidth, height / 2, progressPaint);
    }

    /**
     * Values outside the range are clamped, so 1.3 draws as 1 and -0.2 draws as 0.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (this.progress < 0) {
            this.progress = 0;
        }
        if (this.progress > 1) {
            this.progress = 1;
        }
        invalidate();
    }

}
