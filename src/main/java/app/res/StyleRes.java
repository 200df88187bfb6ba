/*
 * Holds two style resource ids: one literal and one from R.style.
 */
package app.res;

import com.valdavex.telescopehdcamera.R;

public abstract class StyleRes {
	public static int style_a = 2131952362;

	public static int dialogTheme = R.style.dialogTheme;
}
