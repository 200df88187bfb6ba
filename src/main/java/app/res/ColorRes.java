/*
 * Holds three color resource ids as mutable static int literals, with no link to R.
 */
package app.res;

public abstract class ColorRes {
	public static int color_a = 2131034168;

	public static int color_b = 2131034903;
	public static int color_c = 2131034958;

}
