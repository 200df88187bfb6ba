/*
 * Forwards each ActionNotifier action to handleAction on the viewer activity it was built with,
 * holding a reference to that activity.
 */
package app.res;

import app.util.ActionNotifier;

import com.valdavex.telescopehdcamera.PhotoViewActivitynew;

public final class PhotoViewCallback implements ActionNotifier.Listener {
    public final PhotoViewActivitynew activity;

    public PhotoViewCallback(PhotoViewActivitynew photoViewActivity) {
        activity= photoViewActivity;
    }


    @Override
    public void onAction() {
       activity.handleAction();
    }
}
