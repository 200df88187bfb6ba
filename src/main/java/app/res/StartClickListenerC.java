package app.res;

import android.view.View;

import com.valdavex.telescopehdcamera.StartActivity;

public final class StartClickListenerC implements View. OnClickListener {
    public final StartActivity activity;

    public StartClickListenerC(StartActivity startActivity) {
        activity = startActivity;
    }

    public final void onClick(View view) {
        activity.onThirdButtonClick(view);
    }
}
