/*
 * Holds boolean resource ids as mutable static ints. bool_a is a literal, and the other four are
 * read from R.bool when the class initializes.
 */
package app.res;

import com.valdavex.telescopehdcamera.R;

public abstract class BoolResIds {
	public static int bool_a = 2130968582;
	public static int is_tablet = R.bool.is_tablet;
	public static int landscape_only = R.bool.landscape_only;
	public static int forceLandscape = R.bool.forceLandscape;
	public static int centerPreview = R.bool.centerPreview;
}
