/*
 * Draws three bars whose heights are rolled again at random on every frame, driven by a Runnable
 * that posts itself on the view. restart drops any pending frame and posts a new one only while
 * the view is shown. It runs on attach and on each visibility change, and detaching removes the
 * callback, so frames stop with the window.
 */
package com.evtevan.faplusplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Three bars of changing heights, the "now playing" marker of a song row. The bars move only
 * while the view is shown.
 */
public class MusicVisualizer extends View {

    private static final int FRAME_DELAY = 150;
    private static final int BARS = 3;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable animateView = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // The loop ends itself once the view is hidden; restart starts it again when it is
            // shown.
            if (isShown()) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public MusicVisualizer(Context context) {
        this(context, null);
    }

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(animateView);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // also called while the super constructor runs, before the fields are set
        if (animateView != null) {
            restart();
        }
    }

    private void restart() {
        // Removing first leaves at most one chain of frames pending, even when attach and
        // visibility changes both call this.
        removeCallbacks(animateView);
        if (isShown()) {
            post(animateView);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The inner width is split into five equal slots, with bars in slots 0, 2 and 4: width 50
        // gives bars 10 wide at 0, 20 and 40.
        float bar = width / (BARS * 2 - 1);
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BARS; i++) {
            float left = getPaddingLeft() + i * 2 * bar;
            // Each bar is 20% to 100% of the inner height and stands on the bottom padding edge.
            float barHeight = height * (0.2f + 0.8f * random.nextFloat());
            canvas.drawRect(left, bottom - barHeight, left + bar, bottom, paint);
        }
    }
}
