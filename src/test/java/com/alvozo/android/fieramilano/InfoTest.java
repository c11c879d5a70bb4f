/*
 * Walks three menu entries after a synced start: the how-to-get-there list for the chosen
 * disability, the events calendar with its month and period rows, and the assistance screen. Rows
 * and their views are read by child position, so each check depends on the layouts' column order.
 */
package com.alvozo.android.fieramilano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class InfoTest {

    @Test
    public void howToGetThereShowsTheEntrysPageForTheDisability() throws Exception {
        menuPrincipale menu = Host.start();
        // commit writes synchronously, so the disability is stored before the entries screen reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putString("pref_disabilita", "Disabilità motorie").commit();
        menu.mnuRaggiungi(null);
        ComeRaggiungerci entries = Host.next(menu);
        TableLayout table = (TableLayout) entries.findViewById(R.id.tab_elenco);
        // Four entries for this disability, each label in column 1 of its row: row 0 by car, row 2
        // by train.
        assertEquals(4, table.getChildCount());
        TableRow car = (TableRow) table.getChildAt(0);
        assertEquals("In auto", ((TextView) car.getChildAt(1)).getText().toString());
        assertEquals("In treno", ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(1)).getText().toString());
        car.performClick();
        longDescr page = Host.next(entries);
        // The page is loaded as data with a base URL, so its HTML is read back from the WebView
        // shadow.
        String html = shadowOf((WebView) page.findViewById(R.id.paginaWeb)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Parcheggio riservato ai disabili"));
    }

    @Test
    public void calendarGroupsEventsByMonthAndPeriodAndShowsTheirDetails() throws Exception {
        menuPrincipale menu = Host.start();
        menu.mnuProssimiEventi(null);
        ProssimiEventi calendar = Host.next(menu);
        TableLayout table = (TableLayout) calendar.findViewById(R.id.calendario);
        List<String> lines = new ArrayList<String>();
        TableRow first = null;
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            // Rows with a single child are skipped. Every other row adds its column 1 text,
            // trimmed, in table order.
            if (row.getChildCount() > 1) {
                lines.add(((TextView) row.getChildAt(1)).getText().toString().trim());
                // The first tagged row is the one whose click opens MIDO's details, as the checks
                // below confirm.
                if (first == null && row.getTag() != null) first = (TableRow) row;
            }
        }
        // Expected order: a month row, then a period row, then that period's events. MIDO and the
        // tourism fair share the first period of March.
        assertEquals(String.join("|", "MARZO", "5 marzo - 10 marzo 2011", "MIDO - Mostra internazionale di ottica",
                "Salone del turismo", "22 marzo - 25 marzo 2011", "Fa' la cosa giusta", "APRILE",
                "12 aprile - 17 aprile 2011", "Salone internazionale del mobile", "27 aprile - 29 aprile 2011",
                "Mostra del fumetto"), String.join("|", lines));

        first.performClick();
        DettaglioCalendario details = Host.next(calendar);
        assertEquals("MIDO - Mostra internazionale di ottica", PuntiTest.text(details, R.id.dc_titolo));
        assertEquals("5 marzo - 10 marzo 2011", PuntiTest.text(details, R.id.dc_data));
        assertEquals("MIDO riunisce i produttori di ottica di tutto il mondo.", PuntiTest.text(details, R.id.dc_descr));
        assertEquals("Riservato agli operatori", PuntiTest.text(details, R.id.dc_ingresso));
        // An event without a fax shows an empty field.
        assertEquals("", PuntiTest.text(details, R.id.dc_fax));
        assertEquals("MIDO Srl", PuntiTest.text(details, R.id.dc_organizzatore));
    }

    @Test
    public void assistanceShowsItsScreen() throws Exception {
        menuPrincipale menu = Host.start();
        menu.mnuServices(null);
        Assistenza assistance = Host.next(menu);
        // The content view's first child is the inflated layout, and the assistance text is that
        // layout's second child.
        ViewGroup screen = (ViewGroup) ((ViewGroup) assistance.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(assistance.getString(R.string.assistenza_testo), ((TextView) screen.getChildAt(1)).getText().toString());
    }
}
