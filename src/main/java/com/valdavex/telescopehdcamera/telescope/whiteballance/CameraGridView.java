/*
 * Overlay view that draws in white 2-pixel strokes. It draws two vertical and two horizontal lines
 * that split the view into thirds, unless only the target is wanted, and always a centred circle
 * with a cross through it.
 */
package com.valdavex.telescopehdcamera.telescope.whiteballance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewfinder overlay: a rule-of-thirds grid and a target (a circle with a cross) in the middle, or only the
 * target.
 */
public class CameraGridView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * False by default, so the grid shows until setShowOnlyTarget(true) is called; the setter
     * redraws at once.
     */
    private boolean showOnlyTarget;

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
    }

    public void setShowOnlyTarget(boolean showOnlyTarget) {
        this.showOnlyTarget = showOnlyTarget;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        if (!showOnlyTarget) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(width * i / 3, 0, width * i / 3, height, paint);
                canvas.drawLine(0, height * i / 3, width, height * i / 3, paint);
            }
        }
        // The radius is an eighth of the shorter side: on 1080 by 1920 it is 135. Each arm of the
        // cross spans the full diameter.
        float radius = Math.min(width, height) / 8;
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        canvas.drawLine(width / 2 - radius, height / 2, width / 2 + radius, height / 2, paint);
        canvas.drawLine(width / 2, height / 2 - radius, width / 2, height / 2 + radius, paint);
    }
}
