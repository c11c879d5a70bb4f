/*
 * Exercises the infomobility map reached from the main menu. Events and webcams arrive as markers
 * and road segments as polylines. They are refreshed on a timer that the tests drive by advancing
 * the main looper and then settling. A marker is treated as a webcam when its snippet is all
 * digits. Routes are asked for on the Percorsi screen and come back to the map as an activity
 * result that Host.back delivers. After every test the map's controller is taken through pause,
 * stop and destroy.
 */
package com.alvozo.android.fieramilano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class InfomobilityTest {
    /**
     * Kept so that close can end the lifecycle. It stays null when a test never opens the map
     * through open().
     */
    private ActivityController<Infomobility> controller;
    private Infomobility info;
    private GoogleMap map;

    private void open() throws Exception {
        menuPrincipale menu = Host.start();
        menu.mnuInfomobility(null);
        controller = Host.nextController(menu);
        info = controller.get();
        // Reads the map from the fragment the layout declares, after setup has created the
        // activity.
        map = ((SupportMapFragment) info.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // A short clock step lets the first fetch fire. Then open waits for the feed's content
        // with parkings off: three webcams and three events.
        refresh();
        Host.idleUntil(() -> webcams().size() == 3 && events().size() == 3);
    }

    /** Back from the map: the app's statics are reset for the next opening. */
    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private static void refresh() {
        // 20 ms of main looper time runs the posted delayed work. settle then gives background
        // replies 400 ms of real time to land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Host.settle();
    }

    private List<Marker> markers(boolean webcam) {
        List<Marker> out = new ArrayList<Marker>();
        // The snippet must match \d+ in full. An empty snippet therefore counts as an event, and
        // any snippet with a non-digit does too.
        for (Marker m : map.getMarkers()) if (m.getSnippet().matches("\\d+") == webcam) out.add(m);
        return out;
    }

    private List<Marker> events() { return markers(false); }
    private List<Marker> webcams() { return markers(true); }

    private Marker marker(String title) {
        // Titles must match exactly, including the newline between the road and the place.
        for (Marker m : map.getMarkers()) if (m.getTitle().equals(title)) return m;
        throw new AssertionError("no marker " + title);
    }

    private static void assertAt(double lat, double lon, LatLng at) {
        // A tolerance of 1e-4 degrees is about 11 m of latitude.
        assertEquals(lat, at.latitude, 1e-4);
        assertEquals(lon, at.longitude, 1e-4);
    }

    @Test
    public void eventsAreDrawnKeptRemovedAndAddedAcrossRefreshes() throws Exception {
        open();
        // The map first opens at 45.488822, 9.134977 and zoom 10, before any toggle is used.
        assertAt(45.488822, 9.134977, map.getCameraPosition().target);
        assertEquals(10, map.getCameraPosition().zoom, 0);
        Marker a8 = marker("A8 Autostrada dei Laghi\ntra Lainate e Fiera Milano");
        assertAt(45.5301, 9.0702, a8.getPosition());
        assertEquals(R.drawable.traffico_cat_c, a8.getIcon().getResourceId());
        List<Polyline> segments = map.getPolylines();
        assertEquals(4, segments.size()); // A8 and M1: a white line under each coloured one
        // Each coloured segment sits over a wider white one, 9 against 5 in width, so the list
        // alternates white and colour. The red line's first point is the A8 marker's position.
        assertEquals(Color.WHITE, segments.get(0).getColor());
        assertEquals(9, segments.get(0).getWidth(), 0);
        assertEquals(Color.RED, segments.get(1).getColor());
        assertEquals(5, segments.get(1).getWidth(), 0);
        assertEquals(4, segments.get(1).getPoints().size());
        assertAt(45.5301, 9.0702, segments.get(1).getPoints().get(0));

        // The same feed two minutes later: nothing drawn again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Two minutes of looper time trigger the next fetch, and settle lets it answer. An
        // unchanged feed must neither add markers nor redraw segments, so the polyline list stays
        // equal.
        Host.settle();
        assertEquals(3, events().size());
        assertEquals(segments, map.getPolylines());

        // Parkings on: the feed adds them, the events shown stay.
        shadowOf(info).clickMenuItem(R.id.parcheggi);
        // The parking toggle recentres the camera at zoom 11 before the feed is fetched again.
        assertAt(45.464512, 9.166538, map.getCameraPosition().target);
        assertEquals(11, map.getCameraPosition().zoom, 0);
        refresh();
        // Two parkings join the three events already shown.
        Host.idleUntil(() -> events().size() == 5);
        // assertSame shows the A8 marker object was kept, not removed and added again.
        assertSame(a8, marker(a8.getTitle()));
        Marker parking = marker("PARCHEGGI-ATM\nLampugnano");
        assertEquals(R.drawable.traffico_cat_p, parking.getIcon().getResourceId());
        assertEquals(segments, map.getPolylines());

        // Info windows: title lines, snippet lines and the event's icon (ATM's for its parkings).
        View window = map.getInfoWindowAdapter().getInfoWindow(a8);
        // The marker title is split at its newline into the two title lines of the window.
        assertEquals("A8 Autostrada dei Laghi", PuntiTest.text(window, R.id.fumettoTitolo1));
        assertEquals("tra Lainate e Fiera Milano", PuntiTest.text(window, R.id.fumettoTitolo2));
        assertEquals("verso Milano", PuntiTest.text(window, R.id.fumettoContenuto1));
        assertEquals("Coda per incidente", PuntiTest.text(window, R.id.fumettoContenuto2));
        assertNotNull(((ImageView) window.findViewById(R.id.fumettoIcona)).getDrawable());
        window = map.getInfoWindowAdapter().getInfoWindow(parking);
        // A parking's window shows the atm drawable; the shadow reports which resource created it.
        assertEquals(R.drawable.atm, shadowOf(((ImageView) window.findViewById(R.id.fumettoIcona)).getDrawable()).getCreatedFromResId());

        // Parkings off: they leave the feed and the map.
        shadowOf(info).clickMenuItem(R.id.parcheggi);
        refresh();
        Host.idleUntil(() -> events().size() == 3);
        // Turning parkings off removes their markers. The events' markers and the segment lines
        // stay the same objects.
        assertFalse(map.getMarkers().contains(parking));
        assertSame(a8, marker(a8.getTitle()));
        assertEquals(segments, map.getPolylines());
    }

    @Test
    public void webcamsShowWithTheToggleAndOneOpens() throws Exception {
        open();
        // Webcam markers are on the map from the first fetch but stay hidden until the toggle is
        // used.
        for (Marker cam : webcams()) assertFalse(cam.isVisible());
        shadowOf(info).clickMenuItem(R.id.telecamere);
        assertAt(45.464512, 9.166538, map.getCameraPosition().target);
        assertEquals(11, map.getCameraPosition().zoom, 0);
        refresh();
        // The markers only become visible once the refreshed feed has been processed.
        Host.idleUntil(() -> webcams().get(0).isVisible());

        Marker cam = webcams().get(0);
        assertEquals("A8 - svincolo Fiera Milano", cam.getTitle());
        // The click listener returns true for a webcam and opens Telecamera. For an event it
        // returns false, which leaves the click to the map's default handling.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(cam));
        assertFalse(map.getOnMarkerClickListener().onMarkerClick(events().get(0)));
        Telecamera camera = Host.next(info);
        // The description fills in after the screen's background load, so the test waits for
        // non-empty text.
        Host.idleUntil(() -> !PuntiTest.text(camera, R.id.tele_descrizione).isEmpty());
        assertEquals("A8 - svincolo Fiera Milano", PuntiTest.text(camera, R.id.tele_descrizione));
        BitmapDrawable image = (BitmapDrawable) ((ImageView) camera.findViewById(R.id.tele_webcam)).getDrawable();
        // 160 px is the width of the decoded webcam image.
        assertEquals(160, image.getBitmap().getWidth());

        shadowOf(info).clickMenuItem(R.id.telecamere);
        refresh();
        // A second toggle hides the webcams again after the next refresh.
        Host.idleUntil(() -> !webcams().get(0).isVisible());
    }

    private Percorsi percorsi() {
        // Opens the route screen from the options menu; Host.next waits for the started activity
        // and sets it up.
        shadowOf(info).clickMenuItem(R.id.percorsi);
        return Host.next(info);
    }

    @Test
    public void routeBetweenTwoPointsIsDrawnAndTheNextReplacesIt() throws Exception {
        open();
        Percorsi route = percorsi();
        ((EditText) route.findViewById(R.id.editPartenza)).setText("45.4642 9.1900");
        assertEquals("45.519789 9.087045", PuntiTest.text(route, R.id.editArrivo)); // the fair, first destination
        route.findViewById(R.id.pathNoAutostrade).performClick();
        route.findViewById(R.id.pathConferma).performClick();
        // Confirming finishes Percorsi, but the map sees the route only after Host.back hands over
        // its result.
        assertTrue(route.isFinishing());
        Host.back(route, info);
        // Five lines: the four segment lines plus the route.
        Host.idleUntil(() -> map.getPolylines().size() == 5);

        Polyline path = map.getPolylines().get(4);
        // The colour is ARGB: alpha 0x8f is 143 of 255, about 56% opacity.
        assertEquals(Color.parseColor("#8f6D73EC"), path.getColor());
        assertEquals(6, path.getWidth(), 0);
        assertAt(45.4642, 9.19, path.getPoints().get(0));
        assertAt(45.519789, 9.087045, path.getPoints().get(path.getPoints().size() - 1));
        // The route is also stored in tratte under the key 'percorso'.
        assertNotNull(FieraMilanoActivity.gc.tratte.get("percorso"));

        // A second route: only its own line stays on the map.
        route = percorsi();
        ((EditText) route.findViewById(R.id.editPartenza)).setText("45.4700 9.2000");
        route.findViewById(R.id.pathConferma).performClick();
        Host.back(route, info);
        // Waits for the old Polyline object to leave, then settles. The count must still be 5 and
        // the new line must start at 45.47, 9.2, so the new route replaced the old one and did not
        // add to it.
        Host.idleUntil(() -> !map.getPolylines().contains(path));
        Host.settle();
        assertEquals(5, map.getPolylines().size());
        assertAt(45.47, 9.2, map.getPolylines().get(4).getPoints().get(0));
    }

    @Test
    public void singlePointIsCentredWhenTheAnswerArrives() throws Exception {
        open();
        Percorsi route = percorsi();
        controller.pause(); // the map is under the route screen
        route.findViewById(R.id.pathInvert).performClick(); // from the fair to an address
        // Inverting swaps the inputs: the start becomes a spinner, the destination becomes a text
        // field, and the start text field is hidden.
        assertEquals(View.VISIBLE, route.findViewById(R.id.spinnerPartenza).getVisibility());
        assertEquals(View.VISIBLE, route.findViewById(R.id.editArrivo).getVisibility());
        assertEquals(View.GONE, route.findViewById(R.id.editPartenza).getVisibility());
        route.findViewById(R.id.pathConferma).performClick();
        controller.resume(); // the map is back before the route's answer arrives
        Host.back(route, info);
        // A single-point answer centres the camera on the fair at zoom 14 and draws no line, so
        // only the four segment lines remain.
        Host.idleUntil(() -> map.getCameraPosition().zoom == 14);
        assertAt(45.519789, 9.087045, map.getCameraPosition().target);
        assertEquals(4, map.getPolylines().size());
    }

    @Test
    public void leavingBeforeTheDataOrWithoutPlayServicesDoesNotCrash() throws Exception {
        menuPrincipale menu = Host.start();
        menu.mnuInfomobility(null);
        Host.<Infomobility>nextController(menu).pause().stop().destroy(); // before the first events
        // The result is a static field, so the finally block puts SUCCESS back; otherwise the
        // missing-service result would carry into later tests.
        GooglePlayServicesUtil.result = ConnectionResult.SERVICE_MISSING;
        try {
            menu.mnuInfomobility(null);
            ActivityController<Infomobility> nomap = Host.nextController(menu);
            // Toggling webcams while Play services report a missing service must not throw.
            shadowOf(nomap.get()).clickMenuItem(R.id.telecamere);
            nomap.pause().stop().destroy();
        } finally {
            GooglePlayServicesUtil.result = ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void eventWhoseSegmentCannotBeReadShowsWithoutIt() throws Exception {
        Host.start();
        // org.json's parser accepts these unquoted keys and single-quoted values. The event is
        // built straight from JSON, outside any screen.
        Elemento works = new Elemento(RuntimeEnvironment.getApplication(), new JSONObject(
                "{F_ID: 9, F_ROADNUMBER: 'A4', F_ROADNAME: 'Torino-Trieste', F_YCOORD_DA: '45.5', F_XCOORD_DA: '9.1',"
                + " F_ICON: 'Cat_L', DOVE: 'Pero', F_TRADUZIONE_BREVE: 'Lavori', COLORE: 'rosso',"
                + " DIR_N: 'http://data.fair-app.example/kml/missing.kml'}"));
        // The segment file at DIR_N cannot be read, so the event has no segment but stays valid.
        // Its title is the road number and name, a newline, then the place.
        assertFalse(works.hasTratta());
        assertTrue(works.isValid());
        assertEquals("A4 Torino-Trieste\nPero", works.getTitle());
    }
}
