package app.res;

import android.view.View;

import com.valdavex.telescopehdcamera.StartActivity;

public final class StartClickListenerB implements View.OnClickListener {
    public final StartActivity activity;

    public StartClickListenerB(StartActivity startActivity) {
        activity= startActivity;
    }

    public final void onClick(View view) {
       activity.onSecondButtonClick(view);
    }
}
