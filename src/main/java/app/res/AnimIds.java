/*
 * Holds animation resource ids as mutable static ints. One is a fixed literal and two are read
 * from R.anim.
 */
package app.res;

import com.valdavex.telescopehdcamera.R;

public abstract class AnimIds {

	public static int anim_a = 2130772012;

	public static int switch_camera = R.anim.switch_camera;
	public static int rotate = R.anim.rotate;
}
