// Google Maps SDK stand-in (a renderer, not rebuilt): what the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
