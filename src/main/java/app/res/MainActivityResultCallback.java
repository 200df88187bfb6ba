/*
 * Turns a successful Play services task into a call to MainActivity.onLocationAvailable. The
 * result arrives as an Object and is cast to LocationSettingsResponse, so a task with any other
 * result type throws ClassCastException.
 */
package app.res;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.valdavex.telescopehdcamera.MainActivity;

public final class MainActivityResultCallback implements OnSuccessListener {
    private final MainActivity activity;
    public MainActivityResultCallback(MainActivity mainActivity) {

        activity = mainActivity;
    }

	@Override
	  public final void onSuccess(Object responce) {
        MainActivity.onLocationAvailable(activity, (LocationSettingsResponse) responce);

	}
}
