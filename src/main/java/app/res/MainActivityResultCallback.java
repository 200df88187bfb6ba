package app.res;

import com.valdavex.telescopehdcamera.MainActivity;

public final class MainActivityResultCallback implements f6.g_2 {
    private final MainActivity activity;
    public MainActivityResultCallback(MainActivity mainActivity) {

        activity = mainActivity;
    }

	@Override
	  public final void b(Object responce) {
        MainActivity.onLocationAvailable(activity, (b6.h_2) responce);

	}
}
