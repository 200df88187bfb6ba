/*
 * Robolectric tests of three dialogs shown over a bare activity. Each dialog gets a listener that
 * adds one to `told`. The tests click buttons by id and then check whether the dialog still shows,
 * how often the listener ran, and the toast, started intent, shared preference or log entry the
 * click leaves behind.
 */
package ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavex.telescopehdcamera.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Counts listener calls, fresh for each test because JUnit makes a new instance per test
     * method.
     */
    private final AtomicInteger told = new AtomicInteger();

    private RatingDialog rating() {
        // The method reference is the dialog's listener, so each call the dialog makes adds one to
        // `told`.
        RatingDialog dialog = new RatingDialog(activity, told::incrementAndGet);
        dialog.show();
        return dialog;
    }

    private static int starResource(RatingDialog dialog, int id) {
        // Compares by the drawable resource id the star image was created from, read through its
        // shadow, rather than by pixels.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ratingStarsFillUpToTheTappedOne() {
        RatingDialog dialog = rating();
        // Tapping the third star should fill stars one to three and leave the fourth empty.
        dialog.findViewById(R.id.star3).performClick();
        assertEquals(R.drawable.star_filled, starResource(dialog, R.id.star1));
        assertEquals(R.drawable.star_filled, starResource(dialog, R.id.star3));
        assertEquals(R.drawable.star_empty, starResource(dialog, R.id.star4));
    }

    @Test
    public void ratingSubmitWithoutStarAsksForOne() {
        RatingDialog dialog = rating();
        // Submitting with no star chosen only shows a toast: the dialog stays open and no activity
        // is started.
        dialog.findViewById(R.id.submitButton).performClick();
        assertEquals("Please rate first to submit", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lowRatingOpensFeedbackMailAndHighRatingTheStorePage() {
        RatingDialog dialog = rating();
        // Two stars lead to feedback. A chooser wraps a mail intent to the feedback address, the
        // "rated" preference stays false, and the dialog closes after calling the listener once.
        dialog.findViewById(R.id.star2).performClick();
        dialog.findViewById(R.id.submitButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@valdavex.com", mail.getData().getSchemeSpecificPart());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rated", false));
        assertFalse(dialog.isShowing());
        assertEquals(1, told.get());

        // A second dialog on the same activity. Five stars open the store page and set "rated" to
        // true.
        dialog = rating();
        dialog.findViewById(R.id.star5).performClick();
        dialog.findViewById(R.id.submitButton).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.valdavex.telescopehdcamera", store.getData().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rated", false));
    }

    @Test
    public void ratingCloseDismissesAndTellsTheListener() {
        RatingDialog dialog = rating();
        dialog.findViewById(R.id.closeButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, told.get());
    }

    @Test
    public void promptOkConfirmsAndLaterCallsTheAdHelper() {
        // OK closes the dialog and calls the listener. Later closes it without a call, and the
        // only sign it ran is one log entry under the tag "Pasa_N_Ac".
        PromptDialog dialog = new PromptDialog(activity, told::incrementAndGet);
        dialog.show();
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, told.get());

        // The same dialog instance is shown again after being dismissed.
        dialog.show();
        dialog.findViewById(R.id.laterButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, told.get());
        assertEquals(1, ShadowLog.getLogsForTag("Pasa_N_Ac").size());
    }

    @Test
    public void saveOptionsShowsItsTextsAndOkTellsTheListener() {
        SaveOptionsDialog dialog = new SaveOptionsDialog(activity, told::incrementAndGet);
        dialog.show();
        assertEquals("Leave the editor without saving?", ((TextView) dialog.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Leave", ((TextView) dialog.findViewById(R.id.okButton)).getText().toString());
        // Later must close the dialog without calling the listener; only OK counts.
        dialog.findViewById(R.id.laterButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, told.get());
        dialog.show();
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, told.get());
    }
}
