/*
 * Robolectric tests of the services map screen, run under an Italian locale. Each test opens the
 * map from the main menu through the Dispatcher with a chosen disability and exhibitor setting,
 * then drives the plan view with synthetic touch events. Taps are given in bitmap coordinates and
 * converted to screen coordinates through the plan's current scale and offset, so they hit the
 * same pin after a pan or zoom. A tap that opens a balloon is read back as the started intent,
 * whose ".dove" extra names the point; null means no balloon opened.
 */
package com.alvozo.android.fieramilano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class MappaTest {
    /**
     * Set by open together with plan; tests that call open read these fields instead of looking
     * the screen up again.
     */
    private mappaServizi map;
    private pinImage plan;

    /** Opens "Mappa servizi" from the menu, with the given settings, and returns the Dispatcher. */
    static Dispatcher openDispatcher(String disabilita, boolean espositore) throws Exception {
        // The preferences are written after the menu starts and before the map entry is chosen, so
        // the screens opened next see these settings.
        menuPrincipale menu = Host.start();
        PreferenceManager.getDefaultSharedPreferences(menu).edit()
                .putString("pref_disabilita", disabilita).putBoolean("pref_espositore", espositore).commit();
        menu.mnuMappaServizi(null);
        return Host.next(menu);
    }

    /**
     * Goes one step past openDispatcher to the map itself and stores it and its plan; Host.settle
     * runs last, before any test reads the plan's position or sends touches.
     */
    private Dispatcher open(String disabilita, boolean espositore) throws Exception {
        Dispatcher dispatcher = openDispatcher(disabilita, espositore);
        map = Host.next(dispatcher);
        plan = plan(map);
        Host.settle();
        return dispatcher;
    }

    /**
     * The plan view is taken as the first child of the content frame; the cast fails if the map's
     * layout puts anything else first.
     */
    static pinImage plan(mappaServizi map) {
        return (pinImage) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Builds a touch event from flat x,y pairs, two floats per pointer, with pointer ids 0, 1 and
     * so on in order. For example, event(ACTION_MOVE, 80, 100, 160, 100) gives two pointers at
     * (80,100) and (160,100). A trailing odd float is ignored because n is xy.length / 2.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both now; the trailing arguments leave meta state, buttons,
        // device, edge flags, source and flags at zero, with both precisions at 1.
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A tap on the plan at the screen position of bitmap point (x, y); returns the balloon it opens, or null. */
    static Intent balloonAt(mappaServizi map, float x, float y) {
        pinImage plan = plan(map);
        // Bitmap to screen is point * currentScale + offset: with scale 2 and curX -100, bitmap x
        // 150 lands at screen x 200.
        float sx = x * plan.currentScale + plan.curX, sy = y * plan.currentScale + plan.curY;
        // A down and an up at the same spot, with no move between them, is what these tests treat
        // as a tap.
        plan.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, sx, sy));
        plan.dispatchTouchEvent(event(MotionEvent.ACTION_UP, sx, sy));
        // getNextStartedActivity also removes the intent from the queue, so a later call does not
        // see this balloon again.
        return shadowOf(map).getNextStartedActivity();
    }

    static String tapAt(mappaServizi map, float x, float y) {
        Intent balloon = balloonAt(map, x, y);
        // The point's name travels as an extra whose key is the package name plus ".dove".
        return balloon == null ? null : balloon.getStringExtra(map.getPackageName() + ".dove");
    }

    @Test
    public void visitorSeesThePinsOfTheCategoriesShownAtStart() throws Exception {
        // Set before the map opens so that it shows its first-time toast, which the next assert
        // checks.
        mappaServizi.firstTime = true;
        Dispatcher dispatcher = open("Normodotato", false);
        assertEquals(map.getString(R.string.usamenu), ShadowToast.getTextOfLatestToast());
        assertEquals("Punto informazioni Porta Est", tapAt(map, 620, 250));
        assertEquals("Ristorante Padiglione 1", tapAt(map, 150, 200));
        assertNull(tapAt(map, 520, 100)); // exhibitors' office
        assertNull(tapAt(map, 300, 120)); // toilets: hidden at start
        assertNull(tapAt(map, 60, 450));  // no pin near

        // Finishing the map and going back must also finish the Dispatcher rather than open
        // another screen.
        map.finish();
        Host.back(map, dispatcher);
        assertTrue(dispatcher.isFinishing());
    }

    @Test
    public void exhibitorSeesTheExhibitorsPins() throws Exception {
        open("Normodotato", true);
        assertEquals("Segreteria espositori", tapAt(map, 520, 100));
        assertEquals("Punto informazioni Porta Est", tapAt(map, 620, 250));
    }

    @Test
    public void motorDisabilityMapShowsItsPinsAndTheirBalloon() throws Exception {
        open("Disabilità motorie", false);
        // Robolectric records the balloon intent but does not start it, so the balloon screen is
        // built here from that intent to check that it shows the point.
        fumetto balloon = Robolectric.buildActivity(fumetto.class, balloonAt(map, 420, 260)).setup().get();
        assertEquals("Bar Centro Servizi", ((TextView) balloon.findViewById(R.id.Dove)).getText().toString());
        balloon.chiudiFumetto(null);
        assertTrue(balloon.isFinishing());
    }

    @Test
    public void dragPansAndPinchZoomsWithThePinsOnTheirPoints() throws Exception {
        open("Normodotato", false);
        // The start values are kept because the asserts below compare changes, not absolute
        // positions.
        float scale = plan.currentScale, x0 = plan.curX, y0 = plan.curY;
        // A one-finger drag from (20,20) to (50,10) must move the plan by +30 in x and -10 in y.
        plan.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 20));
        plan.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 10));
        plan.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 50, 10));
        assertEquals(x0 + 30, plan.curX, 0.01);
        assertEquals(y0 - 10, plan.curY, 0.01);

        // The second finger goes down at index 1, 40 px from the first; the move spreads the
        // fingers to 80 px, so the distance doubles and the scale must double.
        plan.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        plan.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100));
        plan.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 80, 100, 160, 100));
        plan.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 100, 160, 100));
        assertEquals(scale * 2, plan.currentScale, 0.001);
        shadowOf(map).getNextStartedActivity(); // the drag's last touch may have opened a balloon
        // A tap given in bitmap coordinates after the zoom checks that the pins are still on their
        // points.
        assertEquals("Punto informazioni Porta Est", tapAt(map, 620, 250));
    }

    @Test
    public void hiddenCategoryPinsGoAndComeBack() throws Exception {
        open("Normodotato", false);
        shadowOf(map).clickMenuItem(R.id.mostra_nascondi);
        mostraNascondi filter = Host.next(map);
        LinearLayout boxes = (LinearLayout) filter.findViewById(R.id.checkFilter);
        // There are three category boxes. Index 1 is Ristoro, shown at start; index 2 is the box
        // that makes the toilets pin appear once checked.
        assertEquals(3, boxes.getChildCount());
        CheckBox ristoro = (CheckBox) boxes.getChildAt(1), servizi = (CheckBox) boxes.getChildAt(2);
        assertEquals("Ristoro", ristoro.getText().toString());
        assertTrue(ristoro.isChecked());
        ristoro.setChecked(false);
        servizi.setChecked(true);
        // Conferma ends the filter, and going back lets the map apply its result before the taps
        // below.
        filter.Conferma(null);
        Host.back(filter, map);
        assertNull(tapAt(map, 150, 200));
        assertEquals("Servizi igienici accessibili", tapAt(map, 300, 120));

        shadowOf(map).clickMenuItem(R.id.mostra_nascondi);
        filter = Host.next(map);
        ((CheckBox) ((LinearLayout) filter.findViewById(R.id.checkFilter)).getChildAt(1)).setChecked(true);
        filter.Conferma(null);
        Host.back(filter, map);
        assertEquals("Ristorante Padiglione 1", tapAt(map, 150, 200));
        // Confirming the filter sets RESULT_OK as its result code.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
    }
}
