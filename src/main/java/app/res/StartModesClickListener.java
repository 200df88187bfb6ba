/*
 * Sends a click on any view it is attached to on to StartActivity.onModesButtonClick, passing the
 * clicked view along.
 */
package app.res;

import android.view.View;

import com.valdavex.telescopehdcamera.StartActivity;

public final class StartModesClickListener implements View.OnClickListener {
    public final StartActivity activity;

    public StartModesClickListener(StartActivity startActivity) {
        activity= startActivity;
    }

    public final void onClick(View view) {
       activity.onModesButtonClick(view);
    }
}
