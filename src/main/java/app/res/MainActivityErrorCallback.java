package app.res;

import com.valdavex.telescopehdcamera.MainActivity;

public final class MainActivityErrorCallback implements f6.f_2 {
    private MainActivity activity;
    private boolean flag;
    public MainActivityErrorCallback(MainActivity mainActivity, boolean value) {
        activity = mainActivity;
        flag = value;
    }
	@Override
   public final void a(Exception exception) {
        MainActivity.onLocationSettingsResult(activity, flag, exception);

	}
}
