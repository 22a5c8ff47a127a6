// Stand-in for the Google Maps SDK (not served by any registry): the camera moves the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double TILE_DP = 256;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density) {
                return new CameraPosition(target, clampZoom(zoom), current.tilt, current.bearing);
            }
        };
    }

    /** Centres on the bounds at the largest zoom that shows them whole inside the padding (px). */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density) {
                double w = Math.max(1, widthDp - 2 * padding / density);
                double h = Math.max(1, heightDp - 2 * padding / density);
                // West and east longitudes subtract here without wrapping, so bounds that cross
                // 180° give a width fraction of zero or less and only the height sets the zoom,
                // unlike the SDK, which measures such bounds across the antimeridian.
                double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
                double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
                double zoom = Math.min(zoomToFit(w, lngFraction), zoomToFit(h, latFraction));
                return new CameraPosition(bounds.getCenter(), clampZoom((float) zoom), 0, 0);
            }
        };
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double zoomToFit(double sizeDp, double worldFraction) {
        if (worldFraction <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(sizeDp / (TILE_DP * worldFraction)) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
