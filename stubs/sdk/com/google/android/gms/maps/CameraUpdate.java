// Stand-in for the Google Maps SDK (not served by any registry): a camera move, made by
// CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after this move, from the current one, for a map of the given size in dp. */
    abstract CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density);
}
