// Stand-in for this project (whc.synnwang.com): stands for Google Maps' OnMapReadyCallback.
// Written from the app's calls only; Google Play services cannot run under Robolectric.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
