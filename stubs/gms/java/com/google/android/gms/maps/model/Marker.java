// Stand-in for this project (whc.synnwang.com): stands for Google Maps' Marker.
// Written from the app's calls only. The public constructor is for the stand-in GoogleMap
// (another package); the app itself gets markers from GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
