/*
 * Exposes one custom permission name as a string constant.
 */
package ro.quaritia.lapescuit;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="ro.quaritia.androidmysqltest.permission.MAPS_RECEIVE";
    }
}
