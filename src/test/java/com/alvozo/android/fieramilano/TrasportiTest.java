/*
 * Robolectric tests of the transport screens reached from Trasporti: metro line states, train
 * stations and lines, and airport boards. The tables fill after their data arrives, so each check
 * waits with rows until the table has the expected child count and then reads cells by id. Icons
 * are identified by the drawable resource they were created from.
 */
package com.alvozo.android.fieramilano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class TrasportiTest {

    /**
     * Host.start runs first so the app's start-up is done before Trasporti is built directly
     * rather than from the menu.
     */
    private static Trasporti trasporti() throws Exception {
        Host.start();
        return Robolectric.buildActivity(Trasporti.class).setup().get();
    }

    /** Waits for the table to fill and returns its rows. */
    private static ViewGroup rows(android.app.Activity a, int table, int count) {
        TableLayout t = (TableLayout) a.findViewById(table);
        Host.idleUntil(() -> t.getChildCount() == count);
        return t;
    }

    private static int icon(View row, int id) {
        // The Robolectric shadow gives the resource id the drawable was built from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void metroLinesShowTheirDirectionsStates() throws Exception {
        menuPrincipale menu = Host.start();
        menu.mnuInfomobility(null);
        // The controller is kept, not just the activity, so the test can pause, stop and destroy
        // Infomobility at the end.
        ActivityController<Infomobility> info = Host.nextController(menu);
        shadowOf(info.get()).clickMenuItem(R.id.trasporti);
        Trasporti trasporti = Host.next(info.get());
        trasporti.Metropolitane(null);
        Metropolitane metro = Host.next(trasporti);
        // Nine rows are expected, each line followed by its direction rows: row 0 is the first
        // line, and rows 1 and 2 are directions.
        ViewGroup table = rows(metro, R.id.metro_stato, 9);
        assertEquals("Linea 1 (rossa)", PuntiTest.text(table.getChildAt(0), R.id.metro_nome));
        assertNotNull(((ImageView) table.getChildAt(0).findViewById(R.id.metro_logo)).getDrawable());
        assertEquals("Verso: Sesto FS", PuntiTest.text(table.getChildAt(1), R.id.metro_dirnome));
        assertEquals("Servizio regolare", PuntiTest.text(table.getChildAt(1), R.id.metro_dirstato));
        // Each direction's state has its own coloured circle: green for regular service, yellow
        // for slowdowns and red for interruptions.
        assertEquals(R.drawable.cerchioverde, icon(table.getChildAt(1), R.id.metro_dirstatoicon));
        assertEquals("Rallentamenti", PuntiTest.text(table.getChildAt(2), R.id.metro_dirstato));
        assertEquals(R.drawable.cerchiogiallo, icon(table.getChildAt(2), R.id.metro_dirstatoicon));
        assertEquals("Servizio interrotto", PuntiTest.text(table.getChildAt(7), R.id.metro_dirstato));
        assertEquals(R.drawable.cerchiorosso, icon(table.getChildAt(7), R.id.metro_dirstatoicon));
        // Infomobility was built through a controller, so the test takes it through pause, stop
        // and destroy itself.
        info.pause().stop().destroy();
    }

    private static Ferrovie ferrovie() throws Exception {
        Trasporti trasporti = trasporti();
        trasporti.Ferrovie(null);
        return Host.next(trasporti);
    }

    @Test
    public void stationDeparturesShowDelaysAndOperators() throws Exception {
        Ferrovie ferrovie = ferrovie();
        // Three stations are expected, and the first must open as Rho Fiera.
        ViewGroup stations = rows(ferrovie, R.id.stazioni, 3);
        ferrovie.Particolare(stations.getChildAt(0));
        StazDettaglio station = Host.next(ferrovie);
        assertEquals("Rho Fiera", PuntiTest.text(station, R.id.stazione));
        station.Partenze(null);
        StazArPar board = Host.next(station);
        ViewGroup trains = rows(board, R.id.elencotreni, 3);
        // The update line must end in two-digit hours and minutes.
        assertTrue(PuntiTest.text(board, R.id.ora).matches("Aggiornato alle \\d\\d:\\d\\d"));

        View onTime = trains.getChildAt(0), late = trains.getChildAt(1), other = trains.getChildAt(2);
        assertEquals("Milano Porta Garibaldi", PuntiTest.text(onTime, R.id.provdest));
        assertEquals("Binario 3", PuntiTest.text(onTime, R.id.binario));
        // An on-time train keeps its delay view INVISIBLE, so it still takes space; a late train
        // shows it with the minutes.
        assertEquals(View.INVISIBLE, onTime.findViewById(R.id.ritardo).getVisibility());
        assertEquals(R.drawable.trenord, icon(onTime, R.id.operatore));
        assertEquals("Ritardo: 12 min.", PuntiTest.text(late, R.id.ritardo));
        assertEquals(View.VISIBLE, late.findViewById(R.id.ritardo).getVisibility());
        assertEquals(R.drawable.fs, icon(late, R.id.operatore));
        // A train whose operator has no icon of its own gets the generic train icon.
        assertEquals(R.drawable.treno_generico, icon(other, R.id.operatore));
    }

    @Test
    public void stationWithNoBoardShowsNoinfo() throws Exception {
        Ferrovie ferrovie = ferrovie();
        ViewGroup stations = rows(ferrovie, R.id.stazioni, 3);
        // The third station has no arrivals board, so its time label must change to the noinfo
        // text instead of a time.
        ferrovie.Particolare(stations.getChildAt(2));
        StazDettaglio station = Host.next(ferrovie);
        station.Arrivi(null);
        StazArPar board = Host.next(station);
        Host.idleUntil(() -> PuntiTest.text(board, R.id.ora).equals(board.getString(R.string.noinfo)));
    }

    @Test
    public void lineShowsItsNews() throws Exception {
        Ferrovie ferrovie = ferrovie();
        // Lines sit in their own table, separate from stations, and two of them are expected.
        ViewGroup lines = rows(ferrovie, R.id.direttrici, 2);
        assertEquals("Milano - Varese", PuntiTest.text(lines.getChildAt(0), R.id.dir_staz));
        ferrovie.Particolare(lines.getChildAt(0));
        DirDettaglio line = Host.next(ferrovie);
        assertEquals("Milano - Varese", PuntiTest.text(line, R.id.direttr));
        ViewGroup news = rows(line, R.id.dettaglio_info, 2);
        // Each news row shows a time and a text.
        assertEquals("08:15", PuntiTest.text(news.getChildAt(0), R.id.dirdataora));
        assertEquals("Circolazione regolare", PuntiTest.text(news.getChildAt(1), R.id.dirinfo));
    }

    @Test
    public void airportBoardMergesCodeShares() throws Exception {
        Trasporti trasporti = trasporti();
        trasporti.Aeroporti(null);
        Aeroporti airports = Host.next(trasporti);
        // The view passed in decides which airport and which board open, as the titles checked
        // below show.
        airports.Arrivi(airports.findViewById(R.id.linate_arrivi));
        AeroArPar board = Host.next(airports);
        assertEquals("Linate - arrivi", PuntiTest.text(board, R.id.dettaglio_titolo));
        ViewGroup flights = rows(board, R.id.dettaglio_info, 2);
        View rome = flights.getChildAt(0);
        assertEquals("Roma Fiumicino", PuntiTest.text(rome, R.id.aero_provdest));
        assertEquals("T1 Area: A", PuntiTest.text(rome, R.id.aero_dove));
        assertEquals("Nastro bagagli: 4", PuntiTest.text(rome, R.id.aero_come));
        assertEquals("Atterrato", PuntiTest.text(rome, R.id.aero_info));
        LinearLayout airlines = (LinearLayout) rome.findViewById(R.id.aero_airline);
        // Code-shared flights are merged into one row: the Rome row holds two airline entries,
        // each with its own flight number.
        assertEquals(2, airlines.getChildCount());
        assertEquals("09:50", PuntiTest.text(airlines.getChildAt(0), R.id.aero_orario));
        assertEquals("AZ 2010", PuntiTest.text(airlines.getChildAt(0), R.id.aero_volo));
        assertEquals("AF 1112", PuntiTest.text(airlines.getChildAt(1), R.id.aero_volo));
        assertNotNull(((ImageView) airlines.getChildAt(1).findViewById(R.id.logo_airline)).getDrawable());

        airports.Partenze(airports.findViewById(R.id.malpensa_partenze));
        AeroArPar departures = Host.next(airports);
        assertEquals("Malpensa - partenze", PuntiTest.text(departures, R.id.dettaglio_titolo));
        View paris = rows(departures, R.id.dettaglio_info, 2).getChildAt(0);
        // Departures put the check-in desks and the gate in the field where arrivals show the
        // baggage belt.
        assertEquals("Check-in: 201-220 Gate: A05", PuntiTest.text(paris, R.id.aero_come));
        assertEquals(2, ((LinearLayout) paris.findViewById(R.id.aero_airline)).getChildCount());
    }
}
