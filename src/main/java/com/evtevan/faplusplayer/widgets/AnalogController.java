package com.evtevan.faplusplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob turned by touch. Its progress runs from 0 at the lower left (-135 degrees from the
 * top) clockwise to MAX_PROGRESS at the lower right (+135 degrees). The label is written under the
 * knob and the progress in its middle.
 */
public class AnalogController extends View {

    /**
     * The top of the knob; EqualizerActivity turns progress into effect strength times 50, so 20
     * is full strength (1000).
     */
    public static final int MAX_PROGRESS = 20;
    private static final float START_ANGLE = -135f;
    private static final float SWEEP_ANGLE = 270f;

    public AnalogController(Context context) {
        super(context);
        init();
    }

    public AnalogController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Writes the label and the progress. */
    public Paint textPaint = new Paint();
    /** The dot that marks the knob's position. */
    public Paint circlePaint2 = new Paint();
    /** The arc from 0 up to the current progress. */
    public Paint linePaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint trackPaint = new Paint();
    private final RectF arcBounds = new RectF();

    private int progress = 0;
    private String label = "";
    private onProgressChangedListener listener;

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private void init() {
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(14));
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint2.setAntiAlias(true);
        circlePaint2.setColor(Color.DKGRAY);
        circlePaint2.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(dp(4));
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.DKGRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(4));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    /**
     * Sets the knob without reporting to the listener; values outside 0..MAX_PROGRESS are
     * clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(120);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    private float labelSpace() {
        return textPaint.getTextSize() * 2f;
    }

    private float centerY() {
        return (getHeight() - labelSpace()) / 2f;
    }

    /** The radius of the arc; the knob body is drawn a little inside it. */
    private float radius() {
        float r = Math.min(getWidth(), getHeight() - labelSpace()) / 2f - linePaint.getStrokeWidth();
        return Math.max(r, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = centerY();
        float r = radius();
        // Canvas arcs count from 3 o'clock; the knob's angles count from 12 o'clock.
        arcBounds.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(arcBounds, START_ANGLE - 90, SWEEP_ANGLE, false, trackPaint);
        float sweep = SWEEP_ANGLE * progress / MAX_PROGRESS;
        canvas.drawArc(arcBounds, START_ANGLE - 90, sweep, false, linePaint);
        float knob = r * 0.8f;
        canvas.drawCircle(cx, cy, knob, circlePaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        float dotDistance = knob * 0.75f;
        canvas.drawCircle(cx + (float) (dotDistance * Math.sin(angle)), cy - (float) (dotDistance * Math.cos(angle)),
                knob * 0.12f, circlePaint2);
        float textSize = textPaint.getTextSize();
        canvas.drawText(String.valueOf(progress), cx, cy + textSize / 2.8f, textPaint);
        canvas.drawText(label, cx, getHeight() - textSize / 2f, textPaint);
    }

    /**
     * Down and move turn the knob to the touched angle (clamped at both ends) and report a change;
     * up only ends the turn, so an OnTouchListener that saves on up sees the final progress.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void turnTo(float x, float y) {
        // Degrees clockwise from 12 o'clock: 0 at the top, 90 at the right, +-180 at the bottom.
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, centerY() - y));
        angle = Math.max(START_ANGLE, Math.min(START_ANGLE + SWEEP_ANGLE, angle));
        int newProgress = (int) Math.round((angle - START_ANGLE) / SWEEP_ANGLE * MAX_PROGRESS);
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }
    }
}
