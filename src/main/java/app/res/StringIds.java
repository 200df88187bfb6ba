package app.res;

import com.valdavex.telescopehdcamera.R;

public abstract class StringIds {
	public static int string_A = 2131886329;
	public static int string_B = 2131886346;
	public static int string_C = 2131886349;
	public static int string_D = 2131886375;
	public static int string_a = 2131886085;
	public static int string_b = 2131886114;
	public static int string_c = 2131886117;
	public static int string_d = 2131886118;
	public static int string_e = 2131886123;
	public static int string_f = 2131886124;
	public static int string_g = 2131886139;
	public static int string_h = 2131886163;
	public static int string_i = 2131886164;
	public static int string_j = 2131886165;
	public static int string_k = 2131886166;
	public static int string_l = 2131886167;
	public static int string_m = 2131886168;
	public static int string_n = 2131886169;
	public static int string_o = 2131886170;
	public static int string_p = 2131886177;
	public static int string_q = 2131886180;
	public static int string_r = 2131886188;
	public static int string_s = 2131886189;
	public static int string_t = 2131886191;
	public static int string_u = 2131886192;
	public static int string_v = 2131886197;
	public static int string_w = 2131886203;
	public static int string_x = 2131886204;
	public static int string_y = 2131886308;
	public static int string_z = 2131886328;
	public static int feedbackEmail = R.string.feedbackEmail;
	public static int saveDialogTitle = R.string.saveDialogTitle;
	public static int saveDialogOk = R.string.saveDialogOk;
	public static int font_title = R.string.font_title;
	public static int font_regular = R.string.font_regular;
	public static int locating = R.string.locating;
	public static int location_off = R.string.location_off;
	public static int camera_permission_message = R.string.camera_permission_message;
	public static int record_permission_message = R.string.record_permission_message;
	public static int location_permission_message = R.string.location_permission_message;
	public static int video_title = R.string.video_title;
	public static int permission_video = R.string.permission_video;
}
