/*
 * Draws a shape of two quads and the play or pause word, laid out as one centred group. played
 * picks the word at once and is the target of the animation. startAnimation's ValueAnimator moves
 * progress from its current value toward 0 or 1, and each draw blends the triangle's corners into
 * the bars by progress. setPlayed alone changes the word but leaves the shape where it was.
 */
package com.evtevan.faplusplayer.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evtevan.faplusplayer.R;

/**
 * A drawn play/pause control: a play triangle (or pause bars while played) with its word beside
 * it, both in the control's colour. setPlayed only records the state; startAnimation moves the
 * shape to it.
 */
public class PlayPauseButton extends View {

    private static final long ANIMATION_DURATION = 200;

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float[] points = new float[16];
    private boolean played;
    /** 0 shows the play triangle, 1 the pause bars. */
    private float progress;
    private ValueAnimator animator;

    public PlayPauseButton(Context context) {
        this(context, null);
    }

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        shapePaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        setColor(0xFFFFFFFF);
    }

    public void setColor(int color) {
        shapePaint.setColor(color);
        textPaint.setColor(color);
        invalidate();
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
        invalidate();
    }

    public void startAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        // Starting from the current progress lets a second tap reverse smoothly partway through;
        // the earlier animator is cancelled so two never write progress.
        animator = ValueAnimator.ofFloat(progress, played ? 1f : 0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // end() jumps progress to its final value, so nothing is left halfway while detached.
            animator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String word = getResources().getString(played ? R.string.pause : R.string.play);
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The shape is a square 70% of the inner height, the text is 75% of it, and the gap is 40%
        // of the shape: inner height 100 gives shape 70, gap 28 and text size 75.
        float size = height * 0.7f;
        textPaint.setTextSize(height * 0.75f);
        float gap = size * 0.4f;
        float total = size + gap + textPaint.measureText(word);
        // Centred horizontally, but a group wider than the space starts at the left padding.
        float left = getPaddingLeft() + Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2);
        float top = getPaddingTop() + (height - size) / 2;

        // Each half of the triangle is a quad that moves to one of the two bars.
        float[] play = {
                0, 0, 0.5f, 0.25f, 0.5f, 0.75f, 0, 1,
                0.5f, 0.25f, 1, 0.5f, 1, 0.5f, 0.5f, 0.75f};
        float[] pause = {
                0, 0, 0.35f, 0, 0.35f, 1, 0, 1,
                0.65f, 0, 1, 0, 1, 1, 0.65f, 1};
        for (int i = 0; i < points.length; i++) {
            // Each coordinate is blended linearly: at progress 0.5, corner (0.5, 0.25) moves
            // halfway to (0.35, 0), which is (0.425, 0.125).
            points[i] = play[i] + (pause[i] - play[i]) * progress;
        }
        path.reset();
        for (int quad = 0; quad < 2; quad++) {
            for (int corner = 0; corner < 4; corner++) {
                // Eight floats per quad, two per corner, in unit coordinates that are scaled by
                // size and offset to the group's top left.
                int i = quad * 8 + corner * 2;
                float x = left + points[i] * size;
                float y = top + points[i + 1] * size;
                if (corner == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
        }
        canvas.drawPath(path, shapePaint);

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent puts the middle of the
        // glyph box on the middle of the inner height.
        float baseline = getPaddingTop() + height / 2 - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(word, left + size + gap, baseline, textPaint);
    }
}
