/*
 * Runs the map screen. The user picks a point by tapping the map or by searching a place name, and
 * the scan button then fetches nearby entries from a web service and shows them as markers with
 * countdowns. onCreate wires the buttons and builds FastData, while onMapReady sets up the map and
 * the position marker that addMarks later replaces. A scan response goes through Done, which
 * either shows a server error or hands the text to parseArray; new entries become markers on the
 * UI thread. arrayPoki and arrayMarkers are parallel lists, with an entry and its marker at the
 * same index, and removeExpired and CleanAll rely on this.
 */
package galvira.com.yomon.pokiraderlive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements OnMapReadyCallback, GoogleMap.OnMapClickListener
{

    FastData fast;
    GoogleMap map;
    Button btnScan;
    Button btnSearch;
    FrameLayout uiFrame;
    TextView uiAlertText;
    AdDisplay ad;

    /**
     * The current scan point starts at these default coordinates, is changed by map taps and place
     * search, and is sent as query parameters by FetchData.
     */
    double lat = -33.869153;
    double lon = 151.210427;
    /**
     * Parallel to arrayMarkers: entry i here belongs with marker i there, so both lists must be
     * added to and removed from together.
     */
    ArrayList <Poki> arrayPoki = new ArrayList<Poki>();
    ArrayList <Marker> arrayMarkers = new ArrayList<Marker>();
    MarkerOptions mark;
    /**
     * Marker for the current scan point; it is created in onMapReady and swapped by addMarks.
     */
    Marker positionMarker;

    // maximum number of objects on the map before a clean is asked for
    int limit = 800;

    final String TAG = "Ace";
    /**
     * Only debug() checks this flag; DoSearch logs through Log.d directly whatever its value.
     */
    private boolean isDebug = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);


        // The map arrives later through onMapReady, so map and positionMarker stay null until that
        // callback runs.
        mapFragment.getMapAsync(this);


        try
        {
            // Building FastData reads the JSON asset and decodes 151 icons before the rest of
            // setup; if it throws IOException, fast stays null.
            fast = new FastData(this);

        } catch (IOException e)
        {
            e.printStackTrace();
        }


        btnScan = (Button) findViewById(R.id.buttonScan);
        btnSearch = (Button) findViewById(R.id.buttonSearch);


        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showInputDialog();

            }
        });

        btnScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides any earlier server alert before a new scan starts.
                showUiAlert(false,"");

                int size = arrayPoki.size();

                // With more than 800 stored entries the scan is refused and the clean dialog is
                // offered instead; at exactly 800 the scan still runs.
                if(size > limit)
                {
                    ShowCleanPop();
                }
                else
                {
                    // The ad helper is called before every fetch; ad is assigned at the end of
                    // onCreate, before any click can be handled.
                    ad.gameOverScreen();

                    FetchData();
                }

            }
        });

        uiFrame = (FrameLayout)findViewById(R.id.frame_alert);
        uiAlertText = (TextView)findViewById(R.id.textAlert);

        uiFrame.setVisibility(View.INVISIBLE);
        uiAlertText.setText("");


        ad = new AdDisplay(this);
    }

    private void FetchData()
    {
        // Sends the current lat and lon as query parameters, appended in Java's default double
        // text form, for example -33.869153.
        String url = "http://radar-api.example/data.php?lat="+lat+"&lon="+lon;

        AsyncHttpClient client = new AsyncHttpClient();
        // The request is asynchronous, and the handler's callbacks update the button state and
        // process the response.
        client.get(url, new AsyncHttpResponseHandler()
        {

            @Override
            public void onStart() {
                // called before request is started

                btnScan.setEnabled(false);
                // The button stays disabled while a request is in flight, so repeated taps can't
                // start overlapping scans.
                btnScan.setText("Scanning...");
            }



            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                btnScan.setEnabled(true);
                btnScan.setText("Click to scan");

                // New entries are parsed first; removeExpired then prunes old entries and
                // refreshes the countdown snippet of every remaining marker.
                Done(response);
                removeExpired();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                btnScan.setEnabled(true);
                btnScan.setText("Click to scan");

                // Even when the request fails, existing markers are pruned and their countdowns
                // refreshed.
                removeExpired();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Posts to the UI thread so it can be called from any thread. pShow chooses visible or
     * invisible, and the text is always replaced.
     */
    private void showUiAlert(final boolean pShow,final String pText)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {

                if(pShow)
                    uiFrame.setVisibility(View.VISIBLE);
                else
                    uiFrame.setVisibility(View.INVISIBLE);

                // Concatenating with an empty string means a null pText would show as the word
                // null.
                uiAlertText.setText(""+pText);
            }
        });
    }

    /**
     * Shows a short toast from any thread by posting to the UI thread.
     */
    private void ShowToast(final String pVal)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Toast.makeText(MainActivity.this,""+pVal,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the position marker with one at the current lat and lon; removing the old one first
     * keeps a single position marker on the map.
     */
    private void addMarks(  )
    {
        LatLng ln = new LatLng(lat,lon);

        positionMarker.remove();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(ln);

        positionMarker = map.addMarker(markerOptions);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {

        debug("Map is ready");

        map = googleMap;

        map.setOnMapClickListener(this);

        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setAllGesturesEnabled(true);

        LatLng ln = new LatLng(lat,lon);
        mark = new MarkerOptions()
                        .position(ln);
        // positionMarker has to exist before any tap or search calls addMarks, because addMarks
        // removes it first.
        positionMarker = map.addMarker(mark);

        // Moves the camera to the point instantly, then animates the zoom to level 15.
        map.moveCamera(CameraUpdateFactory.newLatLng(ln));

        map.animateCamera(CameraUpdateFactory.zoomTo(15.0f));


    }

    /**
     * A tap only moves the scan point and its marker; nothing is fetched until the scan button is
     * pressed.
     */
    @Override
    public void onMapClick(LatLng latLng)
    {
        lat = latLng.latitude;
        lon = latLng.longitude;
        addMarks();

    }

    /**
     * Decides the response type by trying a JSON object first; if parsing fails, the text is
     * treated as an array.
     */
    private void Done(byte[] pByte)
    {
        debug("Done load: ");

        String pVal = "";

        try {
            pVal = new String(pByte, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        debug("data: "+pVal);

        //test if is array or json


        try {
            JSONObject json = new JSONObject(pVal);

            // An object with no error key also throws JSONException and falls through to
            // parseArray, which fails to parse it as an array and shows the error toast.
            String error = json.getString("error");

            // Only the value _fail, in any letter case, shows the alert; any other error value is
            // ignored without notice.
            if(error.equalsIgnoreCase("_fail"))
            {
                showUiAlert(true,"Connection issues with server or no results were found, try again");
            }

        } catch (JSONException e) {

            debug("not a json object");

            parseArray(pVal);
        }


    }

    /**
     * Each element must carry id, la, lo, et and pid. A bad element throws and stops the loop,
     * while elements before it have already been handed to addPoki.
     */
    private void parseArray(String pVal)
    {
        debug("try array");

        JSONArray array = null;
        try
        {
            array = new JSONArray(pVal);

            for(int i = 0; i < array.length();i++)
            {
                JSONObject ob = array.getJSONObject(i);

                long _id = ob.getLong("id");
                double _lat = ob.getDouble("la");
                double _lon = ob.getDouble("lo");
                // getTimeLeft treats et as an absolute end time in Unix seconds, not as a
                // duration.
                long _timeLeft = ob.getLong("et");
                int _pokimon_id = ob.getInt("pid");
                // The name comes from the asset table, or is "na" if the pid has no entry there.
                String _name = fast.GetName(_pokimon_id);

                Poki p = new Poki(_id,_lat,_lon,_timeLeft,_pokimon_id,_name);



                // An entry whose id is already stored is skipped, so rescanning the same area
                // doesn't stack markers for it.
                if(!HasThis(p))
                {
                    addPoki(p);
                }



            }
        } catch (JSONException e)
        {
            ShowToast("Error: there was a problem getting the data");

            debug("not a json array");
        }
    }

    private void addPoki(Poki p)
    {
        PlacePokis(p);
    }

    /**
     * Linear search that compares only id and stops at the first match.
     */
    private boolean HasThis(Poki px)
    {
        boolean _r = false;

        int _s = arrayPoki.size();

        for(int i = 0; i < _s;i++)
        {
            Poki p = arrayPoki.get(i);

            if(p.id == px.id)
            {
                _r = true;
                break;
            }

        }

        return _r;
    }

    /**
     * Walks both parallel lists by the same index, deleting expired pairs and updating the
     * snippets of the rest.
     */
    private void removeExpired()
    {
        //loop

        for(int i =0; i < arrayPoki.size(); i++)
        {


            Poki p = arrayPoki.get(i);
            Marker marker = arrayMarkers.get(i);


            String new_time = getTimeLeft(p.timeLeft);

            // The string "expired" returned by getTimeLeft is the only signal for removal, so the
            // two must stay in step.
            if(new_time.equals("expired"))
            {
                marker.remove();
                arrayMarkers.remove(i);
                arrayPoki.remove(i);
                // Stepping i back after a removal makes the next pass read the element that
                // shifted into slot i; removing index 2 of 5 moves the old index 3 to 2, which
                // would otherwise be skipped.
                i--;

            }
            else
            {
                marker.setSnippet(""+new_time);
            }


        }


    }

    private void PlacePokis(Poki p)
    {
        addMarksPoki(p);
    }

    /**
     * Builds the marker on the UI thread and only then appends the entry and its marker to the
     * lists, keeping their indices paired. Any exception, for example from the icon lookup, leaves
     * both lists untouched.
     */
    private void addMarksPoki( final Poki pPoki)
    {

        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    MarkerOptions markerOptions = new MarkerOptions();

                    LatLng ln = new LatLng(pPoki.lat, pPoki.lon);
                    markerOptions.position(ln);


                    // The snippet holds the countdown as of creation; removeExpired refreshes it
                    // after each scan.
                    markerOptions.snippet("" + getTimeLeft(pPoki.timeLeft));

                    markerOptions.icon(fast.GetMarkerIcon(pPoki.pokimon_id));
                    markerOptions.title("" + pPoki.Name);


                    Marker marker = map.addMarker(markerOptions);

                    arrayMarkers.add(marker);
                    arrayPoki.add(pPoki);
                }
                catch (Exception e)
                {


                    debug("Error addding "+e.toString());
                }

            }
        });
    }

    /**
     * Shows a plain message dialog from any thread by posting to the UI thread.
     */
    public void ShowPop(final String pMsg)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(pMsg)
                        .setTitle("Message");
                AlertDialog dialog = builder.create();

                dialog.show();
            }
        });
    }

    public void ShowCleanPop()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Too many objects on map please clean and scan again for fresh results!")
                        .setTitle("Map Full");

                // Clean removes all entry markers through CleanAll. Later leaves the map
                // unchanged, so scans stay blocked while the count is over the limit.
                builder.setPositiveButton("Clean", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        CleanAll();
                    }
                });

                // Add the buttons
                builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                AlertDialog dialog = builder.create();

                dialog.show();
            }
        });
    }

    /**
     * Compares an absolute end time in Unix seconds with the current clock and returns either
     * "expired" or a minutes-and-seconds countdown; removeExpired matches the exact string
     * "expired".
     */
    public String getTimeLeft(long time)
    {
        String r = "";

        int minutes = 0;
        int second = 0;

        Date d = new Date();

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
        formatter.setTimeZone(TimeZone.getTimeZone("Africa/Ouagadougou"));


        // Milliseconds divided by 1000 so the clock is in the same seconds unit as time.
        long now = d.getTime()/1000;
        long diff = time - now;

        // A difference of zero counts as expired, so an entry ending in the current second is
        // removed.
        if(diff <= 0)
        {
            r = "expired";
        }
        else
        {

            // For example, diff 754 gives 754 % 60 = 34 seconds and (754 % 3600) / 60 = 12
            // minutes, which reads Time Left: 12m:34s; whole hours are dropped by the % 3600.
            second=(int) diff % 60;
            minutes= (int) (diff % 3600) / 60;

            r = "Time Left: "+minutes+"m:"+second+"s";

        }

        return r;
    }

    /**
     * Empties both parallel lists and removes every entry marker from the map; the position marker
     * stays because it is not in arrayMarkers.
     */
    public void CleanAll()
    {

        arrayPoki.clear();

        for(Marker m: arrayMarkers)
        {
            m.remove();
        }

        arrayMarkers.clear();

    }

    /**
     * Logs under the Ace tag only when isDebug is true.
     */
    private void debug(String pVal)
    {
        if(isDebug)
            Log.d(TAG,""+pVal);
    }



    /**
     * Opens a dialog with a text field that can't be dismissed by touching outside; Search passes
     * the typed text to DoSearch and Cancel closes it.
     */
    protected void showInputDialog()
    {

        // get search_view layout
        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
        View promptView = layoutInflater.inflate(R.layout.search_view, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setView(promptView);

        final EditText editText = promptView.findViewById(R.id.edittext);

        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        DoSearch(editText.getText()+"");
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * Geocodes the typed text to at most 3 matches. No match, or any exception, leaves the scan
     * point unchanged and only logs a line.
     */
    private void DoSearch(String pVal)
    {
        Geocoder geocoder = new Geocoder(getBaseContext());

        Log.d(TAG,"Seacrh: "+pVal);

        try
        {
            List<Address> addresses = geocoder.getFromLocationName(pVal, 3);

            if (addresses != null && !addresses.isEmpty())
            {
                search(addresses);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG,"error: "+e.toString());
        }
    }

    /**
     * Uses only the first match: it becomes the scan point and receives the position marker, and
     * the camera jumps to it and zooms to level 15.
     */
    protected void search(List<Address> addresses)
    {
        Address address = addresses.get(0);
        lon = address.getLongitude();
        lat = address.getLatitude();

        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
        // The first address line is used only when the highest line index is above 0, so an
        // address with exactly one line gives an empty first part before the country name.
        String addressText = String.format("%s, %s",
                address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
                address.getCountryName());


        addMarks();

        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        map.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
    }






}
