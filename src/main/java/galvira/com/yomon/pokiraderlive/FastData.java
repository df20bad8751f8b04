/*
 * Loads lookup data from the app's assets once, at construction, and serves it to the map screen.
 * The constructor reads the whole poki_json.txt asset into one string and parses it as a JSON
 * object keyed by numeric id strings. It then decodes and enlarges the icons for ids 1 through 151
 * into a map keyed the same way. GetName and GetMarkerIcon only read that prepared state, so they
 * rely on the constructor having finished.
 */
package galvira.com.yomon.pokiraderlive;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FastData
{
    /**
     * Kept so GetIcon can reach the asset manager while the constructor runs.
     */
    Context context;
    JSONObject jsonObject;
    /**
     * Keys are the decimal strings "1" to "151" built by the constructor loop, so lookups must
     * build the same string form from an int id.
     */
    HashMap <String,Bitmap> arrayIcons = new HashMap<String,Bitmap>();

    String data = "";

    public FastData(Context pCon) throws IOException {
        context = pCon;

        InputStream json = context.getAssets().open("poki_json.txt");
        BufferedReader in= new BufferedReader(new InputStreamReader(json));
        String str;
        StringBuilder buf = new StringBuilder();


        // Lines are joined with no separator, which JSON parsing tolerates because line breaks are
        // only whitespace between tokens.
        while ((str = in.readLine()) != null) {
            buf.append(str);
        }

        in.close();

        data = buf.toString();

        Log.d("Ace","Read comple");

        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();

            Log.d("Ace","error json: "+e.toString());
        }

        // The range is inclusive at both ends, so 151 icons are decoded up front and any id
        // outside it has no entry.
        for(int i  = 1; i<= 151; i++)
        {
            arrayIcons.put(""+i,GetIcon(i));
        }
    }

    /**
     * Looks up the id's decimal string as a key and returns "na" when the lookup throws a
     * JSONException, for example when the key is missing.
     */
    public String GetName(int pId)
    {
        String name = "na";

        try {
            name = jsonObject.getString("" + pId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Reads from the preloaded map, so no file access happens per marker; an id outside 1 to 151
     * gets null from the map.
     */
    public BitmapDescriptor GetMarkerIcon(int pId)
    {
        Bitmap bm = arrayIcons.get(""+pId);

            return BitmapDescriptorFactory.fromBitmap(bm);
    }

    private Bitmap GetIcon(int pId) throws IOException
    {
        // Icons are read from the n folder in assets, one file per id; for example, id 25 reads
        // n/icon25.png.
        String path = "n/icon"+pId+".png";
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;

        try
        {
            istr = assetManager.open(path);
        }
        catch (IOException e)
        {
            Log.d("Ace","Error: "+e.toString());
        }

        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        istr.close();

        // Scale factor for both sides: a 40x40 icon becomes 100x100, since 40 * 2.5 = 100, and the
        // int cast drops any fraction.
        float percent = 2.5f;

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        int dstWidth = (int) (srcWidth * percent);
        int dstHeight = (int) (srcHeight * percent);

        // resize the bitmap - both width/height
        Bitmap dstBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);

        return dstBitmap;
    }
}
