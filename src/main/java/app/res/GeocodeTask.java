package app.res;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up an address in the background and shows its first line in two TextViews. Expects two
 * Double args: latitude, then longitude.
 */
public class GeocodeTask extends  AsyncTask {
    // Context used to create the Geocoder.
    private Context context;

    // Views for displaying the address once the look up has completed.
    private TextView addressView;
    private TextView secondaryAddressView;

    public GeocodeTask(Context context, TextView addressView,
                        TextView secondaryAddressView) {
        this.context = context;
        this.addressView = addressView;
        this.secondaryAddressView = secondaryAddressView;
    }

    /**
     * Returns null when the lookup finds nothing or throws IOException. A null element throws
     * NullPointerException on unboxing.
     */
    protected String geocode(Double... coordinates) {
        // Extract the lat and long from the array we were passed.
        double latitude = coordinates[0];
        double longitude = coordinates[1];
        // A geocoder instance to do the location look up.
        // This is instantiated with the default Locale.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Call for an address to be looked up.
            // Just get one address, to get a single String back.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                // Get the first address that was returned by the look up.
                Address address = addresses.get(0);
                // Return its first address line.
               return address.getAddressLine(0);
            }
        }catch (IOException e) {
            e.printStackTrace();
            Log.e("Location", "Geocoding error: " + e.getMessage());
        }
        return null;
    }

    /**
     * A null address leaves both views unchanged.
     */
    protected void showAddress(String address) {
        if (address != null) {
            // Show the address in both views.
            addressView.setText(address);
            secondaryAddressView.setText(address);
        }
    }

    @Override
    protected Object doInBackground(Object... args) {
        // Args that are not Double throw ClassCastException here.
        return geocode((Double) args[0], (Double) args[1]);
    }

    @Override
    protected void onPostExecute(Object a) {
        // AsyncTask calls this on the main thread, so the views can be updated here.
        showAddress((String) a);
    }
}
