/*
 * Five-star rating dialog: tapping star k records k and fills stars 1 to k, and submit routes the
 * choice, sending a feedback email for 1 to 3 or opening the app's store page for 4 or 5. A 4 or 5
 * also writes true under the "rated" key in the default shared preferences. After submit or close,
 * the dialog dismisses itself and calls RatingListener.onDone, unless finishAppOnClose makes close
 * call finishAffinity instead. onCreate must inflate the layout before bindViews looks up the
 * views.
 */
package ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.StyleRes;

public class RatingDialog extends Dialog implements View.OnClickListener {
    private final RatingListener listener;
    private Activity activity;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private TextView submitButton;
    private TextView closeButton;
    /**
     * Starts at 0, meaning no star has been chosen; the calls in this class keep it between 0 and
     * 5.
     */
    private int rating;
    /**
     * Package-private and false by default; when true, close calls finishAffinity and returns
     * without dismissing or notifying the listener.
     */
    boolean finishAppOnClose;

    public RatingDialog(Activity activity, RatingListener listener) {
        super(activity, StyleRes.dialogTheme);
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Builds a mailto URI from the feedbackEmail string and wraps the intent in a chooser; the
     * empty subject and body extras leave both fields blank.
     */
    private void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", getContext().getString(StringIds.feedbackEmail), null
        ));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        emailIntent.setPackage("com.google.android.gm");
        launchIntent(
                getContext(), Intent.createChooser(emailIntent, "Send feedback")
        );
    }

    /**
     * Tries the market: scheme first, and if no activity can handle it, retries with the http
     * store URL for the same package name.
     */
    private void openStorePage() {
        String package_name = getContext().getPackageName();
        Intent intent = new Intent(
                Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)
        );
        // Opens the store page as a separate document task that is not kept in history after the
        // user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        );
        try {
            launchIntent(getContext(), intent);
        } catch (ActivityNotFoundException e) {
            //Try to open in browser
            launchIntent(
                    getContext(),
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + package_name)
                    )
            );
        }
    }

    /**
     * A null intent is ignored, but an intent with no matching activity still throws from
     * startActivity, and openStorePage relies on that to fall back.
     */
    public static void launchIntent(Context context, Intent intent) {
        if (intent == null) return;
        context.startActivity(intent);
    }

    /**
     * Fills each star whose position is at most rating and empties the rest; for example,
     * setRating(3) fills stars 1 to 3 and empties 4 and 5, and 0 empties all five.
     */
    private void setRating(int rating) {
        this.rating = rating;
        star1.setImageResource(rating >= 1 ? DrawableIds.starFilled : DrawableIds.starEmpty);
        star2.setImageResource(rating >= 2 ? DrawableIds.starFilled : DrawableIds.starEmpty);
        star3.setImageResource(rating >= 3 ? DrawableIds.starFilled : DrawableIds.starEmpty);
        star4.setImageResource(rating >= 4 ? DrawableIds.starFilled : DrawableIds.starEmpty);
        star5.setImageResource(rating == 5 ? DrawableIds.starFilled : DrawableIds.starEmpty);
    }

    /**
     * Must run after setContentView, because the views come from the inflated layout; this dialog
     * is the single click listener for all seven views.
     */
    public void bindViews(Window window) {
        submitButton =   window.findViewById(IdRes.submitButton);
        closeButton =  window.findViewById(IdRes.closeButton);
        star1 =  window.findViewById(IdRes.star1);
        star2 =  window.findViewById(IdRes.star2);
        star3 =  window.findViewById(IdRes.star3);
        star4 =  window.findViewById(IdRes.star4);
        star5 =  window.findViewById(IdRes.star5);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.submitButton) {

                // Submitting with no star chosen only shows a toast and leaves the dialog open.
                if ( rating == 0 ) {
                    Toast.makeText(getContext(), "Please rate first to submit", Toast.LENGTH_SHORT).show();
                    return;
                }

                // the stars are reset below, so keep the rating that was submitted
                int submittedRating = rating;

                if (rating <= 3) {
                    sendFeedbackEmail();
                    // Here v is the submit button, so the star-ID chain reaches 0 unless the
                    // submit ID equals a star ID.
                    setRating(v.getId() == IdRes.star1 ? 1 : v.getId() == IdRes.star2 ? 2 : v.getId() == IdRes.star3 ? 3 : v.getId() == IdRes.star4 ? 4 : v.getId() == IdRes.star5 ? 5 : 0);
                } else {
                    openStorePage();
                    setRating(v.getId() == IdRes.star1 ? 1 : v.getId() == IdRes.star2 ? 2 : v.getId() == IdRes.star3 ? 3 : v.getId() == IdRes.star4 ? 4 : v.getId() == IdRes.star5 ? 5 : 0);
                }

                // Reads the saved copy because setRating has already changed rating, so a
                // submitted 4 still sets the flag.
                if (submittedRating == 4 || submittedRating == 5) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("rated", true).apply();
                }

                dismiss();
                // The listener is optional, and on both submit and close it is called only after
                // dismiss.
                if (listener != null)
                    listener.onDone();
        } else if (v.getId() == IdRes.closeButton) {
                if (finishAppOnClose) {
                    activity.finishAffinity();
                    return;
                }
                dismiss();
                if (listener != null)
                    listener.onDone();
        } else if (v.getId() == IdRes.star1) {
                setRating(1);
        } else if (v.getId() == IdRes.star2) {
                setRating(2);
        } else if (v.getId() == IdRes.star3) {
                setRating(3);
        } else if (v.getId() == IdRes.star4) {
                setRating(4);
        } else if (v.getId() == IdRes.star5) {
                setRating(5);
        } else {
                // Any view other than the seven bound in bindViews clears the rating to 0.
                setRating(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before bindViews, or every window lookup returns null.
        setContentView(LayoutIds.dialogRating);
        Window window = getWindow();
        bindViews(window);
    }

    public interface RatingListener {
        void onDone();
    }


}
