// Stand-in for this project (whc.synnwang.com): stands for Google Maps' GoogleMap.
// Written from the app's calls only. No map is drawn: the markers are shown as a list of
// their titles (one TextView row per marker, in the order added) inside the SupportMapFragment's
// view; clicking a row calls the OnMarkerClickListener with that Marker. Camera calls only
// remember the last update.
package com.google.android.gms.maps;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private LinearLayout rows;
    private OnMarkerClickListener markerClickListener;
    private CameraUpdate camera;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean buildingsEnabled;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    /** Called by SupportMapFragment when its view is made (rows != null) or destroyed (null). */
    void showIn(LinearLayout rows) {
        this.rows = rows;
        if (rows != null) {
            rows.removeAllViews();
            for (Marker marker : markers) {
                addRow(marker);
            }
        }
    }

    private void addRow(final Marker marker) {
        TextView row = new TextView(rows.getContext());
        row.setText(marker.getTitle());
        row.setPadding(24, 24, 24, 24);
        row.setOnClickListener(v -> {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
        });
        rows.addView(row);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        if (rows != null) {
            addRow(marker);
        }
        return marker;
    }

    public void clear() {
        markers.clear();
        if (rows != null) {
            rows.removeAllViews();
        }
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
