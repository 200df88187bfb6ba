/*
 * Seek bar laid out and drawn vertically, with its minimum at the bottom. Measuring and sizing
 * swap width and height, drawing rotates the canvas, and touches map the Y position to progress.
 * Every setProgress call also sets the secondary progress and reruns the size logic.
 */
package com.valdavex.telescopehdcamera.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and then shifting by the height draws the horizontal track
        // bottom to top inside the view.
        c.rotate(-90.0f);
        c.translate((float) (-getHeight()), 0.0f);
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result so the parent sees the vertical
        // size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays out its track for swapped dimensions.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Actions 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE; any other action is
        // consumed without changes.
        switch (event.getAction()) {
            case 0:
            case 1:
            case 2:
                // Y is inverted: with max 100, height 400 and Y 100, progress is 100 - 25 = 75.
                setProgress(getMax() - ((int) ((((float) getMax()) * event.getY()) / ((float) getHeight()))));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Secondary progress always mirrors the primary value.
        super.setSecondaryProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
