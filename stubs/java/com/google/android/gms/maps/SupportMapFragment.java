// Google Maps SDK stand-in (a renderer, not rebuilt): a plain map area. A tap on it
// is turned into the point under the finger (Web Mercator scale at the camera's zoom, 256 dp a
// world at zoom 0) and handed to the map's click listener.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View area = new View(inflater.getContext());
        area.setBackgroundColor(0xFFCDE6C7);
        area.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Any touch that ends is a tap here, drags too; the Maps SDK reports only taps.
                if (e.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
                    float density = v.getResources().getDisplayMetrics().density;
                    double degreesPerDp = 360 / (256 * Math.pow(2, map.zoom));
                    double dx = (e.getX() - v.getWidth() / 2f) / density * degreesPerDp;
                    double dy = (e.getY() - v.getHeight() / 2f) / density * degreesPerDp;
                    map.clickListener.onMapClick(new LatLng(
                            map.target.latitude - dy * Math.cos(Math.toRadians(map.target.latitude)),
                            map.target.longitude + dx));
                }
                return true;
            }
        });
        return area;
    }
}
