// Stand-in for the geocoding service behind android.location.Geocoder (which can't be had):
// a Robolectric shadow that looks names up, case aside, in a short table of places.
package geocoding;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {
    private static final Object[][] PLACES = {
            {"Sydney", "Australia", -33.8688, 151.2093},
            {"Sydney", "Canada", 46.1368, -60.1942},
            {"Melbourne", "Australia", -37.8136, 144.9631},
            {"London", "United Kingdom", 51.5074, -0.1278},
            {"London", "Canada", 42.9849, -81.2453},
            {"Paris", "France", 48.8566, 2.3522},
            {"Tokyo", "Japan", 35.6762, 139.6503},
    };

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Object[] place : PLACES) {
            // A null name throws NullPointerException at trim() here, where Geocoder documents
            // IllegalArgumentException; no IOException is ever thrown, unlike the network-backed
            // lookup.
            if (found.size() < maxResults && ((String) place[0]).equalsIgnoreCase(locationName.trim())) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, (String) place[0]);
                address.setCountryName((String) place[1]);
                address.setLatitude((Double) place[2]);
                address.setLongitude((Double) place[3]);
                found.add(address);
            }
        }
        return found;
    }
}
