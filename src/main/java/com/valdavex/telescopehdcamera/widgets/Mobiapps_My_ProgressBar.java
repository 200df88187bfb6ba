/*
 * Draws a light rounded bar with a dark rounded fill whose width follows a repeating clock cycle.
 * start() records the start time and posts the ticker on the view's handler. The ticker recomputes
 * progress from the clock, invalidates, and reposts itself until stop() removes it. onDraw reads
 * progress to size the fill. Neither start() nor stop() touches the ticker while getHandler() is
 * null, which is the case before the view is attached.
 */
package com.valdavex.telescopehdcamera.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.camera.DensityUtils;

public class Mobiapps_My_ProgressBar extends View {
    // Re-posts itself every 10 ms, cycling progress from 0 to 99 once per second
    private final Runnable ticker = new Runnable() {
        public void run() {
            // Progress comes from elapsed time, not from a counter, so a late tick skips ahead
            // instead of slowing the cycle; e.g. 2345 ms elapsed gives 345 / 10 = 34.
            progress = (int) (((System.currentTimeMillis() - startTime) % 1000) / 10);
            invalidate();
            // A detached view has no handler, so the loop ends on its own once the view leaves the
            // window.
            if (getHandler() != null) {
                getHandler().postDelayed(Mobiapps_My_ProgressBar.this.ticker, 10);
            }
        }
    };
    private Paint backgroundPaint;
    private RectF backgroundRect;
    private float cornerRadius;
    private int progress;
    private Paint progressPaint;
    private RectF progressRect;
    private boolean running;
    private long startTime;

    public Mobiapps_My_ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded corners.
        this.backgroundPaint = new Paint(1);
        this.backgroundRect = new RectF();
        this.progressPaint = new Paint(1);
        this.progressRect = new RectF();
        initPaints();
    }

    private void initPaints() {
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(Color.parseColor("#dde5f2"));
        this.progressPaint.setStyle(Paint.Style.FILL);
        this.progressPaint.setColor(Color.parseColor("#2a2b2e"));
        this.cornerRadius = DensityUtils.dpToPx(2.0F);
    }

    /**
     * Resets the cycle to zero; if called before attachment nothing is posted, and nothing else in
     * this class posts the ticker.
     */
    public void start() {
        this.running = true;
        this.progress = 0;
        this.startTime = System.currentTimeMillis();
        if (getHandler() != null) {
            getHandler().post(this.ticker);
        }
    }

    /**
     * Resets progress but does not invalidate, so the last drawn frame remains until the view is
     * redrawn.
     */
    public void stop() {
        this.running = false;
        this.progress = 0;
        if (getHandler() != null) {
            getHandler().removeCallbacks(this.ticker);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both rectangles are inset 1 dp from the right and bottom edges.
        int height = getHeight() - DensityUtils.dpToPx(1.0F);
        int width = getWidth() - DensityUtils.dpToPx(1.0F);
        this.backgroundRect.set(0.0f, 0.0f, (float) width, (float) height);
        // Multiplying before dividing keeps integer precision; with width 300 and progress 34 the
        // fill ends at 34 * 300 / 100 = 102 px.
        this.progressRect.set(0.0f, 0.0f, (float) (this.progress * width / 100), (float) height);
        // Background goes first so the fill paints over it.
        canvas.drawRoundRect(this.backgroundRect, this.cornerRadius, this.cornerRadius, this.backgroundPaint);
        canvas.drawRoundRect(this.progressRect, this.cornerRadius, this.cornerRadius, this.progressPaint);
    }
}
