/*
 * Holds styleable arrays and one int. Only TextViewWithFont comes from R.styleable; the others are
 * literals.
 */
package app.res;

import com.valdavex.telescopehdcamera.R;

public abstract class StyleableRes {
	public static int[] styleable_a = { 2130903865, 2130903881 };
	public static int styleable_b[] = { 2130903583 };
	public static int styleable_c = 0;
	public static int[] TextViewWithFont = R.styleable.TextViewWithFont;
}
