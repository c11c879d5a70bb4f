/*
 * Robolectric tests of the points' text screens and the search lists that lead to them, under an
 * Italian locale unless a test overrides it. A search opens the category list from the current
 * screen, clicks a category row and then a point row, and backs out through both lists to the
 * Dispatcher, which opens the point's text. Rows are found by label, read from the second cell of
 * every other TableLayout child. The tests also cover texts for each disability setting, back and
 * forward history between texts, and a map centred on a point reached from its text.
 */
package com.alvozo.android.fieramilano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class PuntiTest {

    /**
     * Looks the id up from the window's decor view, so it works for any activity.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row of a list screen whose label is 'label', clicked. */
    private static void pick(elenco list, String label) {
        // Only the even children are data rows, and the odd ones are skipped, as in labels; the
        // label is the row's second cell.
        TableLayout table = (TableLayout) list.findViewById(R.id.tab_elenco);
        for (int i = 0; i < table.getChildCount(); i += 2) {
            TableRow row = (TableRow) table.getChildAt(i);
            if (((TextView) row.getChildAt(1)).getText().toString().equals(label)) {
                row.performClick();
                return;
            }
        }
        // When no row has the label, the test fails here instead of going on without a click.
        throw new AssertionError("no row " + label);
    }

    private static String[] labels(elenco list) {
        TableLayout table = (TableLayout) list.findViewById(R.id.tab_elenco);
        // Half the child count: with 8 children there are 4 rows, read from children 0, 2, 4 and
        // 6.
        String[] out = new String[table.getChildCount() / 2];
        for (int i = 0; i < out.length; i++) out[i] = ((TextView) ((TableRow) table.getChildAt(2 * i)).getChildAt(1)).getText().toString();
        return out;
    }

    /** From a map or text screen: "Ricerca", category, point; returns the point's text screen. */
    private static DettaglioPunto search(Activity from, Dispatcher dispatcher, String category, String point) {
        elencoCompleto categories = Host.choose(from, R.id.ricerca, dispatcher);
        pick(categories, category);
        elencoDettaglio points = Host.next(categories);
        pick(points, point);
        // The lists are closed innermost first, which brings control back to the Dispatcher; its
        // next screen is the chosen point's text.
        Host.back(points, categories);
        Host.back(categories, dispatcher);
        return Host.next(dispatcher);
    }

    @Test
    public void searchLeadsToThePointsText() throws Exception {
        Dispatcher dispatcher = MappaTest.openDispatcher("Normodotato", false);
        mappaServizi map = Host.next(dispatcher);
        elencoCompleto categories = Host.choose(map, R.id.ricerca, dispatcher);
        // A visitor who is not an exhibitor still gets all four categories in the search,
        // including the exhibitors' services.
        assertEquals("Informazioni,Ristoro,Servizi espositori,Servizi igienici", String.join(",", labels(categories)));
        pick(categories, "Ristoro");
        elencoDettaglio points = Host.next(categories);
        assertEquals("Bar Centro Servizi,Ristorante Padiglione 1,Ristorante espositori", String.join(",", labels(points)));
        pick(points, "Ristorante Padiglione 1");
        Host.back(points, categories);
        Host.back(categories, dispatcher);
        DettaglioPunto text = Host.next(dispatcher);

        assertEquals("Ristorante Padiglione 1", text(text, R.id.dp_titolo));
        String body = text(text, R.id.fumettone);
        // The body joins section headings and texts with newlines: orientation comes first, then
        // how to get there, with extra information last.
        assertTrue(body, body.startsWith("Come orientarsi\nAl primo piano del Padiglione 1."));
        assertTrue(body, body.contains("Come arrivare\nPrendi le scale mobili"));
        assertTrue(body, body.endsWith("Informazioni aggiuntive\nMenu senza glutine"));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void pointsTextIsInTheChosenLanguage() throws Exception {
        Dispatcher dispatcher = MappaTest.openDispatcher("Normodotato", false);
        DettaglioPunto text = search(Host.next(dispatcher), dispatcher, "Food and drink", "Restaurant Hall 1");
        assertEquals("Restaurant Hall 1", text(text, R.id.dp_titolo));
        String body = text(text, R.id.fumettone);
        assertTrue(body, body.endsWith("More information\nGluten-free menu"));
    }

    @Test
    public void blindVisitorGetsTheStartPointsTextFallingBackToDisabilityOne() throws Exception {
        Dispatcher dispatcher = MappaTest.openDispatcher("Disabilità visive(non vedenti)", false);
        // For a blind visitor the Dispatcher's first screen is the start point's text, not the
        // map.
        DettaglioPunto text = Host.next(dispatcher);
        assertEquals("Punto informazioni Porta Est", text(text, R.id.dp_titolo));
        assertTrue(text(text, R.id.fumettone).contains("Di fronte all'ingresso Est"));
        // The history's current entry is the start point's id, 101.
        assertEquals("101", FieraMilanoActivity.gc.hist.getActual());
    }

    @Test
    public void partiallySightedVisitorStartsOnTheTextWithItsOwnTextsAndHistory() throws Exception {
        Dispatcher dispatcher = MappaTest.openDispatcher("Disabilità visive(ipovedenti)", false);
        DettaglioPunto start = Host.next(dispatcher);
        assertTrue(text(start, R.id.fumettone).contains("Segnaletica a grandi caratteri"));
        DettaglioPunto bar = search(start, dispatcher, "Ristoro", "Bar Centro Servizi");
        assertEquals("Bar Centro Servizi", text(bar, R.id.dp_titolo));

        bar.next(null); // already the newest: nothing happens
        assertFalse(bar.isFinishing());
        // prev finishes the bar's text, and the Dispatcher then opens the older entry, the start
        // point.
        bar.prev(null);
        Host.back(bar, dispatcher);
        DettaglioPunto prev = Host.next(dispatcher);
        assertEquals("Punto informazioni Porta Est", text(prev, R.id.dp_titolo));
        // At the oldest entry prev does nothing, just as next does at the newest.
        prev.prev(null);
        assertFalse(prev.isFinishing());
        prev.next(null);
        Host.back(prev, dispatcher);
        DettaglioPunto again = Host.next(dispatcher);
        assertEquals("Bar Centro Servizi", text(again, R.id.dp_titolo));

        // Their map hides "Mostra/nascondi".
        mappaServizi map = Host.choose(again, R.id.mappa, dispatcher);
        Host.idleUntil(() -> MappaTest.plan(map).getIdPoi().equals("104")); // centred on the bar
        // A bare PopupMenu supplies an empty Menu for the map to fill, so item visibility can be
        // checked without an action bar.
        Menu menu = new PopupMenu(map, null).getMenu();
        map.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.mostra_nascondi).isVisible());
        // Their map also hides the item that would open the map again.
        assertFalse(menu.findItem(R.id.mappa).isVisible());
        map.finish();
        Host.back(map, dispatcher);
        assertTrue(dispatcher.isFinishing());
    }

    @Test
    public void mapFromTheTextCentresThePointAndTextComesBack() throws Exception {
        Dispatcher dispatcher = MappaTest.openDispatcher("Normodotato", false);
        mappaServizi first = Host.next(dispatcher);
        DettaglioPunto text = search(first, dispatcher, "Informazioni", "Punto informazioni Porta Sud");
        mappaServizi map = Host.choose(text, R.id.mappa, dispatcher);
        pinImage plan = MappaTest.plan(map);
        // Waits for both the centred point and a scale of exactly 1, so the position checks below
        // need no scaling.
        Host.idleUntil(() -> plan.getIdPoi().equals("102") && plan.currentScale == 1);
        Host.settle();
        int w = map.getWindowManager().getDefaultDisplay().getWidth();
        int h = map.getWindowManager().getDefaultDisplay().getHeight();
        // At scale 1 a point's screen position is its bitmap position plus the offset; point 102
        // at (400,430) must land at the screen centre, within 1 px because of integer halving.
        assertEquals(w / 2, 400 + plan.curX, 1);
        assertEquals(h / 2, 430 + plan.curY, 1);
        assertEquals("Punto informazioni Porta Sud", MappaTest.tapAt(map, 400, 430));
        assertNull(MappaTest.tapAt(map, 620, 250)); // only its pin

        // Asking this map for the text opens the text of the point the map is centred on.
        assertEquals("Punto informazioni Porta Sud", text(Host.choose(map, R.id.testo, dispatcher), R.id.dp_titolo));
    }
}
