/*
 * Drives MainActivity under Robolectric and checks the results through the activity's fields and
 * the stub map's public markers and camera. start() gives each test a fresh activity and then
 * flushes the main looper, because the stub fragment hands out its map only in a posted task.
 * Scans go through scan(), which waits in real time for the radar server's answer, and the
 * expected search results follow the geocoding shadow's table.
 */
package galvira.com.yomon.pokiraderlive;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt before each test by start(), so no test sees another test's markers or objects.
     */
    MainActivity activity;
    GoogleMap map;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(getMainLooper()).idle();
        map = activity.map;
    }

    // clicks Scan and waits for the radar server's answer, checking the button on the way
    void scan() throws InterruptedException {
        // Records each change of the button's text, marked " (disabled)" if the button was
        // disabled at that moment, in the order the changes happen.
        final List<String> texts = new ArrayList<String>();
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                texts.add(s + (activity.btnScan.isEnabled() ? "" : " (disabled)"));
            }
            public void afterTextChanged(Editable s) {}
        };
        activity.btnScan.addTextChangedListener(watcher);
        activity.btnScan.performClick();
        // Runs up to 400 rounds of 50 ms, about 20 seconds, until two changes arrive; the sleep
        // gives the answer real time, and idle() then runs what was posted to the main looper
        // meanwhile.
        for (int i = 0; i < 400 && texts.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        activity.btnScan.removeTextChangedListener(watcher);
        // Also fails on a timeout, since fewer than two entries never equal this list.
        assertEquals(Arrays.asList("Scanning... (disabled)", "Click to scan"), texts);
    }

    AlertDialog search(String text) {
        activity.btnSearch.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // An AlertDialog button closes its dialog through a handler message, so isShowing() turns
        // false only after the looper runs.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Compares the coordinates one by one within 1e-9 degrees; the stub LatLng has no equals, so
     * assertEquals on two LatLngs would compare identity.
     */
    void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    @Test
    public void startShowsTheMapAtTheDefaultPlace() {
        assertEquals("Click to scan", activity.btnScan.getText().toString());
        assertEquals(View.VISIBLE, activity.btnSearch.getVisibility());
        assertEquals(View.INVISIBLE, activity.uiFrame.getVisibility());
        assertEquals(1, map.markers.size());
        assertAt(new LatLng(-33.869153, 151.210427), activity.positionMarker.options.position);
        assertAt(new LatLng(-33.869153, 151.210427), map.target);
        assertEquals(15f, map.zoom, 0);
        // Names and icons are expected for every id from 1 to 151, the range the radar's pid
        // takes: 1 + hash % 151, where mix() makes the hash non-negative.
        for (int i = 1; i <= 151; i++) {
            assertEquals("Poki " + i, activity.fast.GetName(i));
            assertNotNull(activity.fast.GetMarkerIcon(i).bitmap);
        }
    }

    @Test
    public void tapMovesTheLocationAndTheNextScanAsksThere() throws Exception {
        // an empty block of the radar's world: the answer is {"error":"_fail"}
        map.clickListener.onMapClick(new LatLng(-33.865, 151.215));
        assertEquals(1, map.markers.size());
        assertAt(new LatLng(-33.865, 151.215), activity.positionMarker.options.position);
        scan();
        assertEquals(View.VISIBLE, activity.uiFrame.getVisibility());
        assertEquals("Connection issues with server or no results were found, try again",
                activity.uiAlertText.getText().toString());
        assertEquals(1, map.markers.size());
    }

    @Test
    public void searchMovesToTheFirstResult() {
        AlertDialog dialog = search("London");
        assertTrue(!dialog.isShowing());
        // The geocoding table lists London, United Kingdom before London, Canada, so the first
        // result is 51.5074, -0.1278.
        assertAt(new LatLng(51.5074, -0.1278), activity.positionMarker.options.position);
        assertAt(new LatLng(51.5074, -0.1278), map.target);
        assertEquals(1, map.markers.size());
    }

    @Test
    public void unknownOrEmptySearchOrCancelChangesNothing() {
        // Atlantis is not in the geocoding table and the empty name matches no entry, so both
        // searches give no results; the third dialog is then cancelled.
        search("Atlantis");
        search("");
        activity.btnSearch.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(!dialog.isShowing());
        assertAt(new LatLng(-33.869153, 151.210427), activity.positionMarker.options.position);
        assertAt(new LatLng(-33.869153, 151.210427), map.target);
    }

    @Test
    public void scanPutsTheRadarsObjectsOnTheMap() throws Exception {
        scan();
        assertTrue(map.markers.size() > 1);
        // Index 0 is the position marker; every later marker must come from the scan.
        for (Marker marker : map.markers.subList(1, map.markers.size())) {
            assertTrue(marker.options.title.matches("Poki \\d+"));
            assertTrue(marker.options.snippet.matches("Time Left: \\d+m:\\d+s"));
            assertNotNull(marker.options.icon.bitmap);
        }
    }

    @Test
    public void rescanAddsNoIdTwiceDropsTheExpiredAndRefreshesTimeLeft() throws Exception {
        scan();
        // Built with a time one second before now, counted in seconds, so the rescan should treat
        // it as expired.
        Poki gone = new Poki(1, 0, 0, System.currentTimeMillis() / 1000 - 1, 1, "Poki 1");
        activity.arrayPoki.add(gone);
        activity.arrayMarkers.add(map.addMarker(new MarkerOptions()));
        // Overwritten so that the last check proves the rescan rewrote this marker's snippet.
        activity.arrayMarkers.get(0).setSnippet("stale");
        scan();
        // ids, not counts: an object may respawn under a new id between the scans
        Set<Long> ids = new HashSet<Long>();
        // HashSet.add returns false for an id already seen, so any duplicate fails the assertion.
        for (Poki poki : activity.arrayPoki) assertTrue(ids.add(poki.id));
        // One marker per remaining object plus the position marker, so the expired object's marker
        // must be gone too.
        assertEquals(ids.size() + 1, map.markers.size());
        assertTrue(!activity.arrayPoki.contains(gone));
        assertTrue(activity.arrayMarkers.get(0).options.snippet.startsWith("Time Left: "));
    }

    @Test
    public void mapFullAsksToCleanInsteadOfScanning() {
        // Adds 801 objects (0 to 800) with the latest possible time, so none expires during the
        // test.
        for (int i = 0; i <= 800; i++) {
            activity.arrayPoki.add(new Poki(i, 0, 0, Long.MAX_VALUE, 1, "Poki 1"));
            activity.arrayMarkers.add(map.addMarker(new MarkerOptions()));
        }
        activity.btnScan.performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Map Full", shadowOf(dialog).getTitle().toString());
        assertEquals("Click to scan", activity.btnScan.getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Accepting the dialog leaves only the position marker, the same instance as before, and
        // no objects.
        assertEquals(1, map.markers.size());
        assertSame(activity.positionMarker, map.markers.get(0));
        assertEquals(0, activity.arrayPoki.size());
    }

    @Test
    public void showPopShowsAMessage() {
        activity.ShowPop("Hello");
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(dialog).getTitle().toString());
        assertEquals("Hello", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
    }
}
