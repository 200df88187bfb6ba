/*
 * Holds dimension resource ids as static ints: four are written as literals and four panel sizes
 * are taken from R.dimen. None of the fields is final, so any code can reassign them.
 */
package app.res;

import com.valdavex.telescopehdcamera.R;

public abstract class DimenIds {

	public static int dimen_a = 2131099749;

	public static int dimen_b = 2131099750;
	public static int dimen_c = 2131100492;
	public static int dimen_d = 2131100493;
	public static int top_panel_width = R.dimen.top_panel_width;
	public static int top_panel_height = R.dimen.top_panel_height;
	public static int bottom_panel_width = R.dimen.bottom_panel_width;
	public static int bottom_panel_height = R.dimen.bottom_panel_height;
}
