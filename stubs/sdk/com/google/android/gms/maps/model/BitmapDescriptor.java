// Stand-in for the Google Maps SDK (not served by any registry): a marker icon, by its drawable.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
