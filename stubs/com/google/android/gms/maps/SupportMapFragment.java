// Stand-in for the Maps SDK's SupportMapFragment (play-services-maps): an empty fragment whose map is ready once it has a view, told on the main thread as the SDK does.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        for (OnMapReadyCallback callback : pending) view.post(() -> callback.onMapReady(map));
        pending.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        View view = getView();
        if (view != null) view.post(() -> callback.onMapReady(map));
        else pending.add(callback);
    }
}
