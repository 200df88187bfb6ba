/*
 * Draws a horizontal heading scale centred on the value from setDegrees, covering rangeDegrees
 * across the view's width. Each redraw walks every multiple of 5 degrees in view and wraps it into
 * 0 to 359 to pick its tick length and label. It then draws an optional triangle at the top
 * centre. Every setter stores its value and calls invalidate.
 */
package com.valdavex.telescopehdcamera.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A linear compass tape: the heading set by setDegrees sits in the middle, with a tick every 5 degrees across the
 * visible range (longer every 15) and the N, NE, E … labels at their headings; a marker points at the middle when
 * it is shown.
 */
public class CompassView_sw extends View {
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float degrees;
    private float rangeDegrees = 180f;
    private boolean showMarker = true;

    public CompassView_sw(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(2);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setLineColor(Color.WHITE);
        setTextColor(Color.WHITE);
    }

    public void setDegrees(float degrees) {
        this.degrees = degrees;
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setShowMarker(boolean showMarker) {
        this.showMarker = showMarker;
        invalidate();
    }

    public void setRangeDegrees(float rangeDegrees) {
        this.rangeDegrees = rangeDegrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // The width is spread over the range: 720 pixels over 180 degrees gives 4 pixels per
        // degree.
        float pixelsPerDegree = width / rangeDegrees;
        textPaint.setTextSize(height / 3);
        // First multiple of 5 at or past the left edge: a heading of 92 with range 180 gives an
        // edge of 2, so ticks start at 5; a heading of 10 gives an edge of -80, which stays -80.
        int first = (int) Math.ceil((degrees - rangeDegrees / 2) / 5) * 5;
        for (int heading = first; heading <= degrees + rangeDegrees / 2; heading += 5) {
            float x = width / 2 + (heading - degrees) * pixelsPerDegree;
            // Headings past either end wrap here, so -80 counts as 280 and 365 as 5; degrees
            // itself is never normalised.
            int normalized = ((heading % 360) + 360) % 360;
            float tick = normalized % 15 == 0 ? height / 3 : height / 6;
            canvas.drawLine(x, height, x, height - tick, linePaint);
            if (normalized % 45 == 0) {
                // Multiples of 45 pick one of the eight labels by normalized / 45, from 0 for N up
                // to 7 for NW. Each label is drawn with its baseline a third of the way down.
                canvas.drawText(DIRECTIONS[normalized / 45], x, height / 3, textPaint);
            }
        }
        if (showMarker) {
            // linePaint keeps Paint's default fill style, so the marker is a solid triangle a
            // quarter of the height wide and a sixth of it deep.
            Path marker = new Path();
            marker.moveTo(width / 2 - height / 8, 0);
            marker.lineTo(width / 2 + height / 8, 0);
            marker.lineTo(width / 2, height / 6);
            marker.close();
            canvas.drawPath(marker, linePaint);
        }
    }
}
