/*
 * Holds four attribute resource ids as mutable static int literals, with no link to R.
 */
package app.res;

public abstract class AttrRes {
	public static int attr_a = 2130903116;
	public static int attr_b = 2130903426;

	public static int attr_c = 2130903761;
	public static int attr_d = 2130904008;


}
