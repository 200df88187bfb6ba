/*
 * Same looping horizontal scroll as RollerView, drawn from the rollerThermal drawable. On every
 * onDraw, offset advances by step, two copies of the image are painted into an image-sized buffer,
 * and the buffer is scaled to fill the view. setStep sets speed and direction, with zero meaning
 * no motion. The surface callbacks are empty, and redraws must come from outside because this
 * class never invalidates.
 */
package com.valdavex.telescopehdcamera.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import app.res.DrawableIds;

public class RollerView_thermal extends ImageView implements SurfaceHolder.Callback {
    private Bitmap buffer;
    private Canvas canvas;
    private float offset = 0.0f;
    private float step = 0.0f;
    private final Rect sourceRect = new Rect();
    private Bitmap source;
    private final Rect viewRect = new Rect();

    public RollerView_thermal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.source = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.rollerThermal);
        // Same dimensions as the source, with alpha kept by ARGB_8888.
        this.buffer = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.buffer);
        this.sourceRect.set(0, 0, this.source.getWidth(), this.source.getHeight());
        // Enables onDraw, where all painting happens.
        setWillNotDraw(false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Advances offset, then draws the image at offset plus a wrapped copy covering the gap. Width
     * 400 and offset 100 give tail -300, so copies go at 100 and -300. offset 400 makes tail 0 and
     * resets offset to 0. For offset -100, head is 300, so copies go at -100 and 300, and offset
     * resets once it reaches -400 or below.
     */
    public void drawScroll(Canvas c) {
        // Transparent clear so translucent pixels do not accumulate between frames.
        c.drawColor(0, PorterDuff.Mode.CLEAR);
        this.offset += this.step;
        if (this.offset >= 0.0f) {
            float tail = this.offset - ((float) this.source.getWidth());
            if (tail >= 0.0f) {
                this.offset = 0.0f;
                c.drawBitmap(this.source, this.offset, 0.0f, null);
                return;
            }
            c.drawBitmap(this.source, this.offset, 0.0f, null);
            c.drawBitmap(this.source, tail, 0.0f, null);
            return;
        }
        // Equal to width + offset, where the trailing copy begins.
        float head = ((float) this.source.getWidth()) - (-this.offset);
        if (head <= 0.0f) {
            this.offset = 0.0f;
            c.drawBitmap(this.source, this.offset, 0.0f, null);
            return;
        }
        c.drawBitmap(this.source, this.offset, 0.0f, null);
        c.drawBitmap(this.source, head, 0.0f, null);
    }

    public float getStep() {
        return this.step;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Advances the scroll by one step per redraw.
        drawScroll(this.canvas);
        // Captured once, from the first non-zero layout size.
        if (this.viewRect.isEmpty() && getWidth() > 0 && getHeight() > 0) {
            this.viewRect.set(0, 0, getWidth(), getHeight());
        }
        if (!this.viewRect.isEmpty()) {
            // Stretches the buffer over the view.
            canvas.drawBitmap(this.buffer, this.sourceRect, this.viewRect, null);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setStep(float step) {
        this.step = step;
    }
}
