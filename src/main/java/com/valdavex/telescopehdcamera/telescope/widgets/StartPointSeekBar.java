package com.valdavex.telescopehdcamera.telescope.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar whose zero is in the middle, from -1000 on the left to 1000 on the right. Dragging the thumb reports
 * the new value and the signed step of each move; when the finger lifts the thumb returns to zero, so the next drag
 * starts from the middle again.
 */
public class StartPointSeekBar extends View {
    private static final double RANGE = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnStartPointChangeListener listener;
    private double value;

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
    }

    public void setOnSeekBarChangeListener(OnStartPointChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero width would divide by zero in the mapping below.
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A finger beyond the edges is clamped, so the value stays within -1000..1000.
                double x = Math.max(0, Math.min(getWidth(), event.getX()));
                // E.g. width 400, x 300: (0.75 * 2 - 1) * 1000 = 500.
                double next = (x / getWidth() * 2 - 1) * RANGE;
                // A down only places the thumb without reporting, so the first step is measured
                // from where the finger landed, not from zero.
                if (event.getAction() == MotionEvent.ACTION_MOVE && next != value && listener != null) {
                    double step = next - value;
                    value = next;
                    listener.onPointChanged(this, value);
                    // value is already updated for both calls, and onPointChanged comes before
                    // onStep.
                    listener.onStep(step);
                } else {
                    value = next;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The return to zero is not reported; listeners get no step back.
                value = 0;
                invalidate();
                return true;
            default:
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        canvas.drawLine(0, middle, getWidth(), middle, paint);
        // Maps -1000..1000 back to 0..width, e.g. 500 on width 400 lands at 300.
        float thumb = (float) ((value / RANGE + 1) / 2 * getWidth());
        canvas.drawLine(getWidth() / 2f, middle, thumb, middle, paint);
        canvas.drawCircle(thumb, middle, middle / 2, paint);
    }

    public interface OnStartPointChangeListener {
        void onPointChanged(StartPointSeekBar bar, double value);

        void onStep(double step);
    }
}
