/*
 * Holds one literal resource id and the placeholder drawable id from R.drawable.
 */
package app.res;

import com.valdavex.telescopehdcamera.R;

public abstract class ThumbnailRes {

	public static int thumbnail_a = 2131689472;
	public static int placeholder = R.drawable.thumbnail_placeholder;
}
