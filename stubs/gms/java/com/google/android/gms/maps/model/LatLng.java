// Stand-in for this project (whc.synnwang.com): stands for Google Maps' LatLng.
// Written from the app's calls only.
package com.google.android.gms.maps.model;

public final class LatLng {
    final double latitude;
    final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
