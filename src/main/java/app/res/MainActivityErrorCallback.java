/*
 * Turns a failed Play services task into a call to MainActivity.onLocationSettingsResult. The call
 * passes the exception together with the activity and the boolean fixed at construction.
 */
package app.res;

import com.google.android.gms.tasks.OnFailureListener;
import com.valdavex.telescopehdcamera.MainActivity;

public final class MainActivityErrorCallback implements OnFailureListener {
    private MainActivity activity;
    private boolean flag;
    public MainActivityErrorCallback(MainActivity mainActivity, boolean value) {
        activity = mainActivity;
        flag = value;
    }
	@Override
   public final void onFailure(Exception exception) {
        MainActivity.onLocationSettingsResult(activity, flag, exception);

	}
}
