/*
 * Robolectric tests, under an Italian locale, of the start-up and main menu flow: changing the
 * language in the settings, starting with and without a network, and the exit dialog. Dialog text
 * is read from the latest AlertDialog, and the tests answer by clicking its buttons and then
 * settling the work that follows. The offline cases clear the active network before
 * FieraMilanoActivity is built, so start-up shows the no-network dialog instead of moving on.
 */
package com.alvozo.android.fieramilano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class MenuTest {

    /**
     * Reads the message view of the most recent AlertDialog; if no dialog was shown, the next line
     * throws a NullPointerException.
     */
    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * button is one of the AlertDialog.BUTTON_* constants; Host.settle then runs the work the
     * click leads to.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.settle();
    }

    @Test
    public void settingsChangeTheLanguageAndReloadTheCalendar() throws Exception {
        menuPrincipale menu = Host.start();
        menu.mnuLocale(null);
        Impostazioni settings = Host.next(menu);
        ListPreference lingua = (ListPreference) settings.findPreference("pref_lingua");
        assertNotNull(settings.findPreference("pref_disabilita"));
        assertNotNull(settings.findPreference("pref_espositore"));
        // Choosing English and closing the settings must make the menu show a progress dialog
        // while the calendar reloads.
        lingua.setValue("en_GB");
        settings.finish();
        Host.back(settings, menu);

        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Waits for that progress dialog to close before the calendar table is read.
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Cursor c = dbModule.calendario.fetchAll(dbModule.t_calendario, "ORDINE");
        c.moveToFirst();
        assertEquals("MIDO - International optics fair", c.getString(c.getColumnIndex("TITOLO")));
        // Five calendar rows are expected in ORDINE order, and the first title must be in English.
        assertEquals(5, c.getCount());
        c.close();
        assertEquals("Infomobility", menu.getString(R.string.mnu_infomobility));

        // The next start, on a device still in Italian, keeps the choice.
        Locale.setDefault(Locale.ITALY);
        // Starts again with the default locale set to Italian; the calendar must still be in
        // English, so the stored choice wins over the device locale.
        Host.start();
        c = dbModule.calendario.fetchAll(dbModule.t_calendario, "ORDINE");
        c.moveToFirst();
        assertEquals("MIDO - International optics fair", c.getString(c.getColumnIndex("TITOLO")));
        c.close();
    }

    @Test
    public void startWhoseSyncBringsNoPointsStillOpensTheMenu() throws Exception {
        // The stored revision is already the server's, so the sync stores no points.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_version", "7").commit();
        // Even when no points are stored, the menu must open and be marked connected.
        menuPrincipale menu = Host.start();
        // The default is false, so the assert passes only if the extra is present and true.
        assertTrue(menu.getIntent().getBooleanExtra(menuPrincipale.IS_CONNECTED, false));
    }

    private static FieraMilanoActivity startOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        FieraMilanoActivity fiera = Robolectric.buildActivity(FieraMilanoActivity.class).setup().get();
        assertEquals(fiera.getString(R.string.nonetwork), alertMessage());
        return fiera;
    }

    @Test
    public void offlineStartOpensTheMenuWithoutInfomobility() {
        FieraMilanoActivity fiera = startOffline();
        answer(AlertDialog.BUTTON_POSITIVE);
        menuPrincipale menu = Host.next(fiera);
        // The default is true, so the assert passes only if the extra is present and false.
        assertFalse(menu.getIntent().getBooleanExtra(menuPrincipale.IS_CONNECTED, true));

        // Offline, Infomobility shows the notconnected message and starts no screen.
        menu.mnuInfomobility(null);
        assertEquals(menu.getString(R.string.notconnected), alertMessage());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void offlineStartAfterASyncKnowsTheStartPoint() throws Exception {
        // A first online start runs a sync, so the later offline start has stored points to show.
        Host.start();
        FieraMilanoActivity fiera = startOffline();
        answer(AlertDialog.BUTTON_POSITIVE);
        menuPrincipale menu = Host.next(fiera);
        // With the partially sighted setting, the Dispatcher opens the start point's text instead
        // of the map.
        PreferenceManager.getDefaultSharedPreferences(menu).edit()
                .putString("pref_disabilita", "Disabilità visive(ipovedenti)").commit();
        menu.mnuMappaServizi(null);
        Dispatcher dispatcher = Host.next(menu);
        DettaglioPunto text = Host.next(dispatcher);
        assertEquals("Punto informazioni Porta Est", PuntiTest.text(text, R.id.dp_titolo));
    }

    @Test
    public void offlineStartAnsweredNoClosesTheApp() {
        FieraMilanoActivity fiera = startOffline();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(fiera.isFinishing());
        assertNull(shadowOf(fiera).getNextStartedActivity());
    }

    @Test
    public void exitAsksAndClosesTheApp() throws Exception {
        menuPrincipale menu = Host.start();
        menu.mnuExit(null);
        assertEquals(menu.getString(R.string.rusure), alertMessage());
        // Answering no leaves the menu open; only the positive answer below finishes it.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());

        menu.mnuExit(null);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
        // Going back to the start-up activity must finish it as well, without starting the menu
        // again.
        Host.back(menu, Host.fiera);
        assertTrue(Host.fiera.isFinishing());
        assertNull(shadowOf(Host.fiera).getNextStartedActivity());
    }
}
