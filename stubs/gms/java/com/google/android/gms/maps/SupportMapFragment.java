// Stand-in for this project (whc.synnwang.com): stands for Google Maps' SupportMapFragment.
// Written from the app's calls only. Its view is a ScrollView holding a vertical LinearLayout
// with one TextView per marker (the marker's title, in the order added); clicking a row calls
// the map's OnMarkerClickListener. getMapAsync delivers onMapReady on the main thread (posted
// to the main Looper) once the fragment's view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView root = new ScrollView(inflater.getContext());
        root.addView(rows);
        map.showIn(rows);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverWhenReady();
    }

    @Override
    public void onDestroyView() {
        map.showIn(null);
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (getView() != null) {
            deliverWhenReady();
        }
    }

    private void deliverWhenReady() {
        mainHandler.post(() -> {
            while (getView() != null && !waiting.isEmpty()) {
                waiting.remove(0).onMapReady(map);
            }
        });
    }
}
