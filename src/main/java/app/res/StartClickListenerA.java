package app.res;

import android.view.View;

import com.valdavex.telescopehdcamera.StartActivity;

public final class StartClickListenerA implements View.OnClickListener {
    public final StartActivity activity;

    public StartClickListenerA(StartActivity startActivity) {
        activity= startActivity;
    }

    public final void onClick(View view) {
       activity.onFirstButtonClick(view);
    }
}
