// Stand-in for this project (whc.synnwang.com): stands for Google Maps' BitmapDescriptor.
// Written from the app's calls only; nothing is drawn, it only says which icon was asked for.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;       // for defaultMarker; NaN otherwise
    final int resourceId;  // for fromResource; 0 otherwise

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }
}
