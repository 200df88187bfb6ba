/*
 * Holds layout resource ids as mutable static ints. The letter-named fields and layout_gallery are
 * plain literals that keep whatever value is written here. The named fields are read from R.layout
 * when the class initializes.
 */
package app.res;

import com.valdavex.telescopehdcamera.R;

public abstract class LayoutIds {
	public static int layout_A = 2131492955;
	public static int layout_B = 2131493002;
	public static int layout_C = 2131493003;
	public static int layout_D = 2131493004;
	public static int layout_E = 2131493015;
	public static int layout_F = 2131493016;
	public static int layout_a = 2131492892;
	public static int layout_b = 2131492894;
	public static int layout_c = 2131492896;

	public static int layout_d = 2131492897;
	public static int layout_e = 2131492898;
	public static int layout_f = 2131492899;
	public static int layout_g = 2131492900;

	public static int layout_h = 2131492902;

	public static int layout_i = 2131492903;
	public static int layout_j = 2131492904;
	public static int layout_k = 2131492905;
	public static int layout_l = 2131492906;
	public static int layout_m = 2131492907;
	public static int layout_n = 2131492908;
	public static int layout_o = 2131492910;
	public static int layout_p = 2131492911;
	public static int layout_q = 2131492913;
	public static int layout_r = 2131492914;
	public static int layout_s = 2131492916;
	public static int layout_t = 2131492923;
	public static int layout_u = 2131492940;
	public static int layout_v = 2131492941;
	/**
	 * GalleryFragment.onCreateView inflates this id for its screen.
	 */
	public static int layout_gallery = 2131492942;
	public static int layout_x = 2131492943;
	public static int layout_y = 2131492944;
	public static int layout_z = 2131492945;
	public static int dialogRating = R.layout.dialog_rating;
	public static int dialogPrompt = R.layout.dialog_prompt;
	public static int activity_main = R.layout.activity_main;
	public static int activity_black = R.layout.activity_black;
	public static int mainLayout = R.layout.main_layout;
	public static int activity_telescope_main = R.layout.activity_telescope_main;
	/**
	 * Field names do not match the layouts they hold: activityMain is activity_night_vision, while
	 * activity_main and mainActivity are two other layouts.
	 */
	public static int activityMain = R.layout.activity_night_vision;
	public static int mainActivity = R.layout.main_activity;
	public static int activity_telescope = R.layout.activity_telescope;
	public static int cameraActivity = R.layout.camera_activity;
}
