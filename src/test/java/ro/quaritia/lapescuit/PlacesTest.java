/*
 * Drives the fishing-place screens through Robolectric and checks their results against the map,
 * dialogs, toasts, started intents and the backend `Store`. Two entry paths are used. `map` goes
 * from the lake list through the lake details to `MapsActivity`, either to show the lake or to
 * save a place. `myLocations` goes from the account screen to `MyLocations`, and `details` then
 * opens `LocationDetails` for one row. Tests prepare shared state before opening any screen. `gps`
 * sets the shadowed `LocationManager`, and `place` seeds rows into the `locations` table. The
 * screens then read that state, and the assertions compare with the `Store` rows or with what the
 * screens show.
 */
package ro.quaritia.lapescuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ro.quaritia.backend.Store;

public class PlacesTest extends AppTest {

    /**
     * `map` scans the lake list until a row shows this exact name, so the lake list must contain
     * it.
     */
    private static final String LAKE = "Balta Snagov";
    /**
     * The expected position of the lake's marker, and the camera target when only the lake is
     * shown.
     */
    private static final LatLng LAKE_AT = new LatLng(44.7011, 26.1803);
    /**
     * The fake GPS fix that `gps` installs; saved places and the directions URL take their
     * coordinates from it.
     */
    private static final LatLng ME = new LatLng(44.695, 26.172);

    @Test
    public void showsTheLakeOnTheMapInNormalOrSatelliteView() {
        // Opens the map through the details screen's "show on map" action, so the map shows only
        // the lake marker.
        MapsActivity screen = map(false);
        GoogleMap map = googleMap(screen);
        assertEquals(1, map.getMarkers().size());
        assertEquals(LAKE, map.getMarkers().get(0).getTitle());
        assertEquals(LAKE_AT, map.getMarkers().get(0).getPosition());
        assertEquals(LAKE_AT, map.getCameraPosition().target);
        // The lake view uses zoom 17; the delta only absorbs float rounding.
        assertEquals(17f, map.getCameraPosition().zoom, 0.01);

        // Each call switches the map type, normal to hybrid and back, so two calls must end at
        // normal again.
        screen.menu_change_view(null);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        screen.menu_change_view(null);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void showsMyPlaceAndAsksTheMapsAppForDirectionsToTheLake() {
        // The GPS provider is enabled, so "show my location" places a marker instead of opening
        // the settings dialog.
        gps(true);
        MapsActivity screen = map(false);
        GoogleMap map = googleMap(screen);
        screen.menu_showcurrentlocation(null);
        // The lake marker is added first, so the position marker is the last one in the list.
        Marker me = last(map.getMarkers());
        assertEquals("Pozitia mea", me.getTitle());
        assertEquals(ME, me.getPosition());
        assertEquals(ME, map.getCameraPosition().target);
        assertTrue(map.isMyLocationEnabled());

        screen.menu_getdirections(null);
        Intent directions = started(screen);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // `saddr` comes from `ME` and `daddr` from `LAKE_AT`, printed as plain decimals:
        // 44.695,26.172 to 44.7011,26.1803.
        assertEquals("http://maps.google.com/maps?saddr=44.695,26.172&daddr=44.7011,26.1803",
                directions.getDataString());
    }

    @Test
    public void gpsOffOffersTheLocationSettings() {
        // With the provider disabled, the same menu action opens the "Senzor GPS" dialog instead
        // of a marker.
        gps(false);
        MapsActivity screen = map(false);
        screen.menu_showcurrentlocation(null);
        AlertDialog dialog = dialog();
        assertEquals("Senzor GPS", shadowOf(dialog).getTitle().toString());
        // The positive button leads to the system location settings screen, which is the intent
        // checked below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(screen).getAction());
    }

    @Test
    public void savesMyPlaceUnderATitleThenShowsAllMyPlacesForTheLake() throws Exception {
        gps(true);
        // This row belongs to another user, so "show all" for this device still finds none and
        // only toasts.
        place("7", "seed-user-1", LAKE, "44.7", "26.19", "Altcineva");
        // `map(true)` takes the "save a place" path, which enables the save menu used below.
        MapsActivity screen = map(true);
        GoogleMap map = googleMap(screen);
        screen.menu_showalllocations(null);
        waitFor(() -> "Nu exista locatii salvate pentru aceasta balta".equals(toast()));

        screen.menu_savecurrentlocation(null);
        AlertDialog dialog = dialog();
        // Saving with an empty title is refused with a toast, and nothing is written to the store.
        dialog.findViewById(R.id.save).performClick();
        assertEquals("Numele este obligatoriu", toast());
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("Ponton 3");
        dialog.findViewById(R.id.save).performClick();
        waitFor(() -> "Locatia a fost salvata".equals(toast()));
        // The saved row is found by device id, and its coordinates are the strings of the GPS fix
        // `ME`.
        JSONObject saved = Store.where("locations", "uniqueID", DEVICE).get(0);
        assertEquals(LAKE, saved.getString("numeBalta"));
        assertEquals("44.695", saved.getString("latitudine"));
        assertEquals("26.172", saved.getString("longitudine"));
        assertEquals("Ponton 3", saved.getString("titlu"));

        // Row 9 is for another lake and is left out. Row 10 is for this lake and is shown after
        // the place saved above; the other user's row stays hidden.
        place("9", DEVICE, "Lacul Cernica", "44.42", "26.28", "Alt lac");
        place("10", DEVICE, LAKE, "44.71", "26.2", "Stuf");
        screen.menu_showalllocations(null);
        waitFor(() -> titles(map).contains("Stuf"));
        assertEquals(Arrays.asList("Ponton 3", "Stuf"), titles(map));
        assertEquals(new LatLng(44.71, 26.2), map.getMarkers().get(1).getPosition());
        LatLng centre = map.getCameraPosition().target;
        // The camera centres on the midpoint of the two markers: (44.695 + 44.71) / 2 = 44.7025
        // and (26.172 + 26.2) / 2 = 26.186, within 0.001.
        assertEquals((44.695 + 44.71) / 2, centre.latitude, 0.001);
        assertEquals((26.172 + 26.2) / 2, centre.longitude, 0.001);
    }

    @Test
    public void listsMyPlacesOpensOneAndShowsItEdited() throws Exception {
        // Two rows for this device on different lakes and one row for another user; the list shows
        // only the device's two rows, in insertion order.
        place("1", DEVICE, LAKE, "44.7", "26.18", "Ponton 3");
        place("2", DEVICE, "Lacul Cernica", "44.42", "26.28", "Stuf");
        place("3", "seed-user-1", LAKE, "44.71", "26.19", "Altcineva");
        ActivityController<MyLocations> list = myLocations();
        assertEquals(Arrays.asList("Ponton 3", "Stuf"), rows(list.get(), R.id.locationTitlu));
        assertEquals(Arrays.asList("Balta: Balta Snagov", "Balta: Lacul Cernica"), rows(list.get(), R.id.locationBalta));

        // Position 1 is the "Stuf" row on Lacul Cernica.
        LocationDetails details = details(list.get(), 1);
        assertEquals("Nume: Stuf", text(details, R.id.locationDetailsNume));
        assertEquals("Balta: Lacul Cernica", text(details, R.id.locationDetailsBalta));
        assertEquals("Latitudine: 44.42", text(details, R.id.locationDetailsLat));
        // The details show the date string that `place` stores unchanged.
        assertEquals("Data salvarii: 02-06-2026", text(details, R.id.locationDetailsData));

        details.editeazaPozitie(null);
        AlertDialog dialog = dialog();
        EditText titlu = dialog.findViewById(R.id.titluEditeazaPozitie);
        assertEquals("Stuf", titlu.getText().toString());
        // An empty title makes the dialog refuse and toast; the same dialog is then reused with
        // valid input.
        titlu.setText("");
        dialog.findViewById(R.id.buttonOkEditeazaPozitie).performClick();
        assertEquals("Toate campurile sunt obligatorii", toast());
        titlu.setText("Stuf mare");
        ((EditText) dialog.findViewById(R.id.textEditeazaLatitudine)).setText("44.43");
        dialog.findViewById(R.id.buttonOkEditeazaPozitie).performClick();
        waitFor(() -> "Locatia a fost actualizata".equals(toast()));
        assertEquals("Nume: Stuf mare", text(details, R.id.locationDetailsNume));
        assertEquals("Latitudine: 44.43", text(details, R.id.locationDetailsLat));
        // After an edit, the date line reads "Acum" instead of the stored date.
        assertEquals("Data salvarii: Acum", text(details, R.id.locationDetailsData));
        details.sharePozitie(null);
        // Sharing starts a chooser whose wrapped `EXTRA_INTENT` carries the edited title and
        // latitude.
        Intent send = started(details).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(" Titlu pozitie: Stuf mare\n Balta: Lacul Cernica\n Latitudine: 44.43\n Longitudine: 26.28",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Opening the place on the map passes title and coordinates as string extras, already
        // edited.
        details.goPozitie(null);
        Intent onMap = started(details);
        assertEquals("Stuf mare", onMap.getStringExtra("balta_titlu"));
        assertEquals("44.43", onMap.getStringExtra("balta_lat"));
        assertEquals("26.28", onMap.getStringExtra("balta_long"));
        // Reopening the edit dialog is prefilled with the edited values, not the originals.
        details.editeazaPozitie(null);
        AlertDialog again = dialog();
        assertEquals("Stuf mare 44.43", ((EditText) again.findViewById(R.id.titluEditeazaPozitie)).getText() + " "
                + ((EditText) again.findViewById(R.id.textEditeazaLatitudine)).getText());

        // Pausing and resuming the list makes it reload, so the edit shows up without restarting
        // the screen.
        list.pause().resume();
        waitFor(() -> rows(list.get(), R.id.locationTitlu).contains("Stuf mare"));
        assertEquals("Latitudine: 44.43", rows(list.get(), R.id.locationLatitudine).get(1));
    }

    @Test
    public void deletesAPlaceAfterConfirmation() throws Exception {
        place("1", DEVICE, LAKE, "44.7", "26.18", "Ponton 3");
        ActivityController<MyLocations> list = myLocations();
        LocationDetails details = details(list.get(), 0);
        details.stergePozitie(null);
        AlertDialog confirm = dialog();
        assertEquals("Sunteti sigur ca doriti sa stergeti aceasta pozitie ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Locatia a fost stearsa".equals(toast()));
        // After confirming the delete, the details screen finishes and the row is gone from the
        // store.
        assertTrue(details.isFinishing());
        assertTrue(Store.table("locations").isEmpty());

        // After the reload the list adapter is empty and the header shows the "no saved places"
        // message.
        list.pause().resume();
        TextView title = list.get().findViewById(R.id.mytitlu);
        waitFor(() -> title.getText().toString().startsWith("Nu exista locatii salvate"));
        assertEquals(0, ((ListView) list.get().findViewById(R.id.myList)).getAdapter().getCount());
    }

    @Test
    public void sharesAPlaceAndOpensItOnTheMap() throws Exception {
        place("4", DEVICE, LAKE, "44.7", "26.18", "Ponton 3");
        LocationDetails details = details(myLocations().get(), 0);
        details.sharePozitie(null);
        Intent chooser = started(details);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(" Titlu pozitie: Ponton 3\n Balta: Balta Snagov\n Latitudine: 44.7\n Longitudine: 26.18",
                send.getStringExtra(Intent.EXTRA_TEXT));

        details.goPozitie(null);
        // The intent started by the details screen is used directly to open the map on that place.
        MapsActivity screen = open(MapsActivity.class, started(details));
        GoogleMap map = googleMap(screen);
        // Markers may appear only after loading finishes, so the assertions wait for the first
        // one.
        waitFor(() -> !map.getMarkers().isEmpty());
        assertEquals("Ponton 3", map.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(44.7, 26.18), map.getMarkers().get(0).getPosition());
    }

    /** The lake's map as its details screen opens it: "save a place" (true) or "show on map". */
    private static MapsActivity map(boolean savePlace) {
        // Opens the lake list with account extras and waits until its list field is set.
        ListareBalti lakes = open(ListareBalti.class, extras("uniqueID", DEVICE, "firstName", "Ion", "lastName", "Popescu"));
        waitFor(() -> lakes.list != null);
        int row = 0;
        // Builds each row's view to read its name; the loop has no upper bound and relies on
        // `LAKE` being present.
        while (!LAKE.equals(text(lakes.list.getAdapter().getView(row, null, lakes.list), R.id.nume))) {
            row++;
        }
        // The clicked row starts `DetaliiBalta`, which is opened from that started intent.
        lakes.list.performItemClick(null, row, row);
        DetaliiBalta lake = open(DetaliiBalta.class, started(lakes));
        if (savePlace) {
            lake.savelocation(null);
        } else {
            lake.arata_harta(null);
        }
        MapsActivity screen = open(MapsActivity.class, started(lake));
        // The map screen counts as ready once at least one marker exists.
        waitFor(() -> !googleMap(screen).getMarkers().isEmpty());
        return screen;
    }

    private static GoogleMap googleMap(MapsActivity screen) {
        return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * The provider flag follows `on`, but the last known location is set to `ME` in both cases.
     */
    private static void gps(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(ME.latitude);
        location.setLongitude(ME.longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * All values are stored as strings with the same fixed date, which the details assertions
     * expect back verbatim.
     */
    private static void place(String id, String user, String lake, String lat, String lng, String titlu) throws Exception {
        Store.table("locations").add(new JSONObject().put("id", id).put("uniqueID", user).put("numeBalta", lake)
                .put("latitudine", lat).put("longitudine", lng).put("titlu", titlu).put("data", "02-06-2026"));
    }

    /** My places as the account screen opens them. */
    private static ActivityController<MyLocations> myLocations() {
        // Reaches the list through the account screen's "my places" action, as a user would.
        MyAccount account = open(MyAccount.class, extras("uniqueID", DEVICE, "firstName", "Ion", "lastName", "Popescu",
                "signupDate", "01-06-2026"));
        account.locurile_mele(null);
        // Built through a controller rather than `open`, so tests can call `pause` and `resume` on
        // it.
        ActivityController<MyLocations> list = Robolectric.buildActivity(MyLocations.class, started(account)).setup();
        // Loading is done once the progress bar is hidden.
        waitFor(() -> list.get().findViewById(R.id.relative_progress_bar).getVisibility() == View.GONE);
        return list;
    }

    /**
     * Clicks a row and opens the `LocationDetails` screen that the click started.
     */
    private static LocationDetails details(MyLocations list, int position) {
        ((ListView) list.findViewById(R.id.myList)).performItemClick(null, position, position);
        return open(LocationDetails.class, started(list));
    }

    /**
     * Reads one view's text from every row; a missing adapter gives an empty list instead of an
     * error.
     */
    private static List<String> rows(MyLocations screen, int id) {
        ListView list = screen.findViewById(R.id.myList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Throws on an empty list, because index -1 is out of bounds.
     */
    private static <T> T last(List<T> items) {
        return items.get(items.size() - 1);
    }

}
