package app.res;

import com.valdavex.telescopehdcamera.R;

public abstract class DrawableIds {

	public static int drawable_A = 2131165996;
	public static int drawable_B = 2131166098;
	public static int drawable_C = 2131166100;
	public static int drawable_D = 2131166101;
	public static int drawable_E = 2131166103;
	public static int drawable_F = 2131166112;
	public static int drawable_G = 2131166113;
	public static int drawable_H = 2131166126;
	public static int drawable_I = 2131166167;
	public static int drawable_J = 2131166192;
	public static int drawable_K = 2131166194;
	public static int drawable_L = 2131166195;
	public static int drawable_M = 2131166197;
	public static int drawable_a = 2131165326;
	public static int drawable_b = 2131165640;
	public static int drawable_c = 2131165645;
	public static int drawable_d = 2131165653;
	public static int drawable_e = 2131165679;
	public static int drawable_f = 2131165681;
	public static int drawable_g = 2131165682;
	public static int drawable_h = 2131165684;
	public static int drawable_i = 2131165689;
	public static int drawable_j = 2131165704;
	public static int drawable_k = 2131165705;
	public static int drawable_l = 2131165706;
	public static int drawable_m = 2131165729;
	public static int drawable_n = 2131165730;
	public static int drawable_o = 2131165747;
	public static int drawable_p = 2131165764;
	public static int drawable_q = 2131165807;
	public static int drawable_r = 2131165808;
	public static int drawable_s = 2131165809;
	public static int drawable_t = 2131165948;
	public static int drawable_u = 2131165949;
	public static int drawable_v = 2131165950;
	public static int drawable_w = 2131165969;
	public static int drawable_x = 2131165991;
	public static int drawable_y = 2131165993;
	public static int drawable_z = 2131165994;
	public static int starFilled = R.drawable.star_filled;
	public static int starEmpty = R.drawable.star_empty;
	public static int roller = R.drawable.roller;
	public static int rollerSw = R.drawable.roller_sw;
	public static int rollerThermal = R.drawable.roller_thermal;
	public static int focus_indicator = R.drawable.focus_indicator;
	public static int focus_failed = R.drawable.focus_failed;
	public static int focus_success = R.drawable.focus_success;
}
