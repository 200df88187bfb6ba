/*
 * A text span that draws and measures with a given Typeface. It fakes bold or italic through paint
 * settings for styles the paint's previous typeface had but the new one lacks.
 */
package app.camera;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        this.typeface = type;
    }

    private static void applyTypeface(Paint paint, Typeface typeface) {
        int oldStyle;
        Typeface previousTypeface = paint.getTypeface();

        if (previousTypeface == null) {
            oldStyle = 0;
        } else {
            oldStyle = previousTypeface.getStyle();
        }

        // Example: an old BOLD_ITALIC (3) and a new BOLD (1) give 3 & ~1 = 2, so only italic is
        // faked, by skewing.
        int fakeStyle = oldStyle & (~typeface.getStyle());

        if ((fakeStyle & 1) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fakeStyle & 2) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, this.typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Applied when measuring too, so widths match what is drawn.
        applyTypeface(paint, this.typeface);
    }
}
