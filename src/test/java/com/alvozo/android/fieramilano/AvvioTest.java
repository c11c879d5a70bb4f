/*
 * Checks the first start against the data FairServer serves. The menu must be flagged as
 * connected, and the accessible points, start point, revision and calendar must be filled in. The
 * fair map file must be written. A second start with the same revision must keep a row inserted by
 * hand.
 */
package com.alvozo.android.fieramilano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class AvvioTest {

    /**
     * count(*) always yields exactly one row, so moveToFirst needs no check. table and where are
     * pasted straight into the SQL.
     */
    private static int count(String table, String where) {
        Cursor c = dbModule.accessibile.getDb().rawQuery("select count(*) from " + table + " where " + where, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void startSyncsTheDataAndOpensTheMenu() throws Exception {
        menuPrincipale menu = Host.start();
        assertTrue(menu.getIntent().getBooleanExtra(menuPrincipale.IS_CONNECTED, false));
        // Counts only the rows for disability 1 and cid 25; the served data must give exactly 7.
        assertEquals(7, count("V_POI", "F_IDDISAB=1 and F_CID=25"));
        assertEquals("101", FieraMilanoActivity.gc.getIniziale());
        assertEquals("7", FieraMilanoActivity.gc.getVersion());
        assertEquals(5, dbModule.calendario.fetchAll(dbModule.t_calendario, "ORDINE").getCount());
        assertTrue(menu.getFileStreamPath(menu.getString(R.string.piantaFiera)).length() > 0);

        // A second start with the same revision keeps the database as it is.
        dbModule.accessibile.getDb().execSQL("insert into T_LINGUE values(null, 99, 'segno')");
        // With the revision unchanged the sync must leave the tables alone. Rebuilding them would
        // drop the row with F_ID 99 inserted above.
        Host.start();
        assertEquals(1, count("T_LINGUE", "F_ID=99"));
    }
}
