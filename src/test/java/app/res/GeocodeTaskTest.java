/*
 * Runs GeocodeTask against a shadow that replaces Geocoder.getFromLocation, then checks that both
 * text views show the address line the shadow built from the coordinates. get blocks until the
 * background result is ready. Idling the main looper then runs what the task queued for the UI
 * thread, before the text is read.
 */
package app.res;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodeTaskTest.PlaceGeocoder.class)
public class GeocodeTaskTest {

    /** A geocoder that knows one street, for every Geocoder the app makes. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores maxResults and returns one address whose first line embeds both coordinates
            // at four decimals in US locale, so 51.5238 and -0.1586 reappear unchanged in the
            // expected text.
            Address address = new Address(Locale.US);
            address.setAddressLine(0, String.format(Locale.US, "Baker Street (%.4f, %.4f)", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    @Test
    public void fillsBothViewsWithTheAddressTheGeocoderFinds() throws Exception {
        TextView title = new TextView(RuntimeEnvironment.getApplication());
        TextView subtitle = new TextView(RuntimeEnvironment.getApplication());

        GeocodeTask task = new GeocodeTask(RuntimeEnvironment.getApplication(), title, subtitle);
        task.execute(51.5238, -0.1586);
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Baker Street (51.5238, -0.1586)", title.getText().toString());
        assertEquals("Baker Street (51.5238, -0.1586)", subtitle.getText().toString());
    }
}
