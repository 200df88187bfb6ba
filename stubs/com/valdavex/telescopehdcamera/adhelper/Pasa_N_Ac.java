// Stand-in for the app's ad helper (an ads SDK wrapper that is not rebuilt here): it is the Application,
// hands out the application context, and shows no ad. A listener is told at once that the (absent) ad is over.
package com.valdavex.telescopehdcamera.adhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.util.ActionNotifier;

public class Pasa_N_Ac extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void showAd(Activity activity, ActionNotifier.Listener listener) {
        Log.i("Pasa_N_Ac", "no ad shown for " + activity.getClass().getName());
        if (listener != null) {
            listener.onAction();
        }
    }
}
