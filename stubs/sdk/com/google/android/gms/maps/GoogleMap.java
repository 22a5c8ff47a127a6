// Stand-in for the Google Maps SDK (not served by any registry): a map that keeps its markers,
// camera, type and my-location switch, and shows them as text in its MapFragment.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final MapFragment fragment;
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    GoogleMap(MapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        fragment.refresh();
        return marker;
    }

    public void clear() {
        markers.clear();
        fragment.refresh();
    }

    /**
     * The camera jumps straight to its new position and the text view refreshes at once, with no
     * animation, so getCameraPosition already gives the end position, unlike the SDK, which moves
     * the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        View view = fragment.getView();
        Context context = fragment.getActivity();
        float density = context.getResources().getDisplayMetrics().density;
        // Before layout, width and height fall back to the screen size, where the SDK throws
        // IllegalStateException for a bounds update on a map of size zero.
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
        cameraPosition = update.apply(cameraPosition, width / density, height / density, density);
        fragment.refresh();
    }

    public void setMapType(int type) {
        mapType = type;
        fragment.refresh();
    }

    public void setMyLocationEnabled(boolean enabled) {
        Context context = fragment.getActivity();
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        fragment.refresh();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public int getMapType() {
        return mapType;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The markers on the map, in the order they were added (stand-in accessor for tests). */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    String describe() {
        StringBuilder text = new StringBuilder();
        text.append(mapType == MAP_TYPE_HYBRID ? "Hybrid" : "Normal")
                .append(myLocationEnabled ? ", my location on" : "")
                .append(String.format(Locale.US, "; camera %.5f, %.5f zoom %.1f%n",
                        cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom));
        for (Marker marker : markers) {
            text.append(String.format(Locale.US, "%s (%.5f, %.5f)", marker.getTitle(),
                    marker.getPosition().latitude, marker.getPosition().longitude));
            if (marker.getSnippet() != null) {
                text.append(" - ").append(marker.getSnippet());
            }
            text.append('\n');
        }
        return text.toString();
    }
}
