/*
 * Text view that reads a font name from its XML attributes and applies the matching typeface
 * through TypefaceCache.
 */
package com.valdavex.telescopehdcamera.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.camera.TypefaceCache;
import app.res.StyleableRes;

public class TextViewWithFont extends AppCompatTextView {
    String fontName;

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttrs;
        try {
            // Reads the first attribute of the styleable; recycle() returns the TypedArray to the
            // framework.
            styledAttrs = getContext().obtainStyledAttributes(attrs, StyleableRes.TextViewWithFont);
            this.fontName = styledAttrs.getString(0);
            styledAttrs.recycle();
            // Any failure while reading or loading is swallowed, leaving the default typeface in
            // place.
            applyFont();
        } catch (Exception e) {
        } catch (Throwable th) {
        }
    }

    private void applyFont() {
        setTypeface(TypefaceCache.loadTypeface(getContext(), this.fontName));
    }
}
