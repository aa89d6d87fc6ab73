// Stand-in for this project (whc.synnwang.com): stands for Google Maps' CameraUpdate.
// Written from the app's calls only. It only records where the camera was asked to go.
package com.google.android.gms.maps;

public final class CameraUpdate {
    final Object target; // a LatLng or a LatLngBounds
    final float zoom;    // NaN when the update fits bounds

    CameraUpdate(Object target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
