package com.alvozo.android.fieramilano;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dichiarazione del database (dei database) organizzati in tabelle di tipo sqliteTable.
 * Per ogni database viene creata la classe dbSqlite che lo implementa
 * Le tabelle da creare in ogni database sono raggruppate con le procedure tabXXX()
 *
 * eventi.sqlite viene  usato per gli eventi live
 * calendario.sqlite viene usato per cercare i dettagli di eventi (tabella T_CALENDARIO)
 * accessibile.sqlite viente usato per gli altri dati
 *
 * L'allineamento con i dati remoti si fa con una procedura ad hoc, ad esempio aggiornaCalendario().
 */

public class dbModule {
    /**
     * The three connections are created by startDb(). Every other static method here assumes
     * setContext() and then startDb() have already run.
     */
    public static dbSqlite calendario;
    public static dbSqlite eventi;
    public static dbSqlite accessibile;
    public static sqliteTable t_events, t_calendario;
    public static sqliteTable t_lingue, t_categorie, t_disabilita, t_poi, t_testi, t_vocabolario, t_menu;
    /**
     * Each key is taken with ++sequence, so the first key after startDb() is 1.
     */
    private static int sequence;    // Sequence delle tabelle che aggiungo in modo univoco
    private static Context mCtx;    // Context centralizzato

    public static String DATABASE_PATH = "";

    public static void setContext(Context ctx) {
        mCtx = ctx;
    }

    // Uso quotazione doppia perchè le [[]] sono json
    private static String f_lingue = "[[\"F_ID\", \"INTEGER\"], [\"F_DESCR\", \"TEXT\"]]";
    /**
     * Each definition is a JSON array of [name, type] pairs in column order. extractDDL() puts _id
     * before them, and the insert methods below pass values by position, starting with null for
     * _id. Moving a pair here shifts every later value into a different column.
     */
    private static String f_categorie = "[[\"F_ID\", \"INTEGER\"], [\"F_IDDESCR\", \"INTEGER\"]]";
    private static String f_disabilita = "[[\"F_ID\", \"INTEGER\"], [\"F_IDDESCR\", \"INTEGER\"]]";
    /**
     * insertPoi writes 12 values: null for _id, then these 11 in this exact order.
     */
    private static String f_poi = "[[\"F_ID\", \"INTEGER\"], [\"F_CAT\", \"INTEGER\"]," +
            " [\"F_X\", \"INTEGER\"], [\"F_Y\", \"INTEGER\"], [\"F_Z\", \"INTEGER\"], [\"F_ESPOSITORE\", \"INTEGER\"]," +
            " [\"F_IDDESCR\", \"INTEGER\"], [\"F_IDINFO\", \"INTEGER\"]," +
            " [\"F_QRCODE\", \"TEXT\"], [\"F_VIS_INIZIO\", \"INTEGER\"], [\"F_SPILLO\", \"TEXT\"]]";
    /**
     * F_ID is the POI id, not a sequence key. F_IDARROUND and F_IDGETTHERE are T_VOCABOLARIO keys.
     */
    private static String f_testi = "[[\"F_ID\", \"INTEGER\"], [\"F_IDDISAB\", \"INTEGER\"]," +
            " [\"F_IDARROUND\", \"INTEGER\"], [\"F_IDGETTHERE\", \"INTEGER\"]]";
    /**
     * F_ID is the sequence key shared by every translation of one text. F_CID holds the language
     * id ("lid").
     */
    private static String f_vocabolario = "[[\"F_ID\", \"INTEGER\"], [\"F_CID\", \"INTEGER\"], [\"F_TESTO\", \"TEXT\"]]";
    /**
     * insertMenu fills F_ID with the sequence key of the item's text, F_ID_MENU with "mid", and
     * F_IDDISAB with the "did" of the first "descr" entry.
     */
    private static String f_menu = "[[\"F_ID\", \"INTEGER\"], [\"F_ID_MENU\", \"INTEGER\"], [\"F_ORDER\", \"INTEGER\"]," +
            " [\"F_ID_PADRE\", \"INTEGER\"], [\"F_ICONA\", \"TEXT\"], [\"F_IDDISAB\", \"INTEGER\"]]";

    private static String f_events = "[[\"F_AGGIORNATO\", \"TEXT\"], [\"F_ORDINE\", \"TEXT\"]," +
            " [\"F_ID\", \"TEXT\"], [\"F_ROADNUMBER\", \"TEXT\"], [\"F_ROADNAME\", \"TEXT\"]," +
            " [\"F_XCOORD_DA\", \"TEXT\"], [\"F_YCOORD_DA\", \"TEXT\"], [\"F_ICON\", \"TEXT\"]," +
            " [\"COLORE\", \"TEXT\"], [\"F_DIR\", \"TEXT\"], [\"DOVE\", \"TEXT\"]," +
            " [\"F_TRADUZIONE_BREVE\", \"TEXT\"], [\"DIR_P\", \"TEXT\"], [\"DIR_N\", \"TEXT\"]]";
    private static String f_calendario = "[[\"F_ID\", \"INTEGER\"], [\"ORDINE\", \"TEXT\"]," +
            " [\"INIZIO\", \"TEXT\"], [\"FINE\", \"TEXT\"], [\"TITOLO\", \"TEXT\"]," +
            " [\"F_SITOWEB\", \"TEXT\"], [\"F_MAILTO\", \"TEXT\"], [\"F_TEL\", \"TEXT\"], [\"F_FAX\", \"TEXT\"]," +
            " [\"SOTTOTITOLO\", \"TEXT\"], [\"DESCRIZIONE\", \"TEXT\"], [\"TIPOLOGIA\", \"TEXT\"]," +
            " [\"TIPO_INGRESSO\", \"TEXT\"], [\"FREQUENZA\", \"TEXT\"], [\"ORGANIZZATORE\", \"TEXT\"]]";

    /**
     * Si crea i database (in realtà crea tutte le classi sqliteTable e crea la connessione a
     *  ogni database definito. Database che, nel caso, sono creati in fase di open).
     */
    public static void startDb() {
        // Lo crea se non esiste
        File dbFilePath = mCtx.getDatabasePath("a");
        // getDatabasePath() is used only to locate the databases folder. The folder is created
        // here so that open() can create the files inside it.
        File dbPath = dbFilePath.getParentFile();
        if (!dbPath.isDirectory()) {
            dbPath.mkdirs();
        }
        // Because the counter restarts at 0, keys are unique only among rows inserted since this
        // call.
        sequence = 0;       // Ogni volta che faccio la startDb riparto con la sequence
        t_events = new sqliteTable("T_EVENTS", f_events);
        t_calendario = new sqliteTable("T_CALENDARIO", f_calendario);
        t_lingue = new sqliteTable("T_LINGUE", f_lingue);
        t_categorie = new sqliteTable("T_CATEGORIE", f_categorie);
        t_disabilita = new sqliteTable("T_DISABILITA", f_disabilita);
        t_poi = new sqliteTable("T_POI", f_poi);
        t_testi = new sqliteTable("T_TESTI", f_testi);
        t_vocabolario = new sqliteTable("T_VOCABOLARIO", f_vocabolario);
        t_menu = new sqliteTable("T_MENU", f_menu);
        // The sqliteTable objects must be assigned before these lists are built, otherwise the
        // lists would hold null.
        eventi = new dbSqlite(mCtx, "eventi.sqlite", tabEventi());
        eventi.open();
        calendario = new dbSqlite(mCtx, "calendario.sqlite", tabCalendario());
        calendario.open();
        accessibile = new dbSqlite(mCtx, "accessibile.sqlite", tabAccessibile());
        accessibile.open();
    }

    private static ArrayList<sqliteTable> tabEventi() {
        // Solo la tabella degli eventi
        ArrayList<sqliteTable> tab = new ArrayList<sqliteTable>();
        tab.add(t_events);
        return tab;
    }

    private static ArrayList<sqliteTable> tabCalendario() {
        // Solo la tabella del calendario
        ArrayList<sqliteTable> tab = new ArrayList<sqliteTable>();
        tab.add(t_calendario);
        return tab;
    }

    private static ArrayList<sqliteTable> tabAccessibile() {
        // Gli altri dati
        ArrayList<sqliteTable> tab = new ArrayList<sqliteTable>();
        tab.add(t_lingue);
        tab.add(t_categorie);
        tab.add(t_disabilita);
        tab.add(t_poi);
        tab.add(t_testi);
        tab.add(t_vocabolario);
        tab.add(t_menu);
        return tab;
    }

    public static void clearEvents() {
        // A where clause of "1" matches every row, so this empties the table.
        if (t_events != null) eventi.delete(t_events, "1");
    }

    public static void aggiornaCalendario() {
        /*
        I due dati che compongono la chiave sono idMostra e lang (per ora idMostra è fisso a 0)
         */
        t_calendario.creaTable(calendario);

        try {
            // The request always uses idMostra 0 and the current language.
            String ret = FieraMilanoActivity.gc.getResponseFromUrl(mCtx.getResources().getString(R.string.myUrl),
                    "?ask=calendario&idMostra=0&lang=" + FieraMilanoActivity.gc.getLingua());
            JSONArray jArr = new JSONArray(ret);
            // A failed download or parse is only logged. Rows inserted before the failure stay,
            // and later records are not loaded.
            for (int i = 0; i < jArr.length(); i++) {
                insertCalendar(jArr.getJSONObject(i));
            }
        } catch (Exception e) {
            Log.e("FieraMi (loadtab)", "Exception (" + e.getMessage() + ").");
        }

    }

    /**
     * org.json getString() returns the text "null" for a JSON null, so both that and "" become an
     * empty SQL string. Single quotes are doubled, e.g. l'area becomes 'l''area'. The input must
     * not be a Java null.
     */
    private static String quote(String st) {
        // Inserisce il testo tra quote sia che in ingresso sia 'null' o una stringa vuota
        String n = (st.equals("null") || st.isEmpty()) ? "" : st;
        return "'" + n.replace("'", "''") + "'";
    }

    /**
     * Objects without the key read as 0 through optInt(), so they match when val is 0. An element
     * that is not an object is logged and skipped.
     */
    private static ArrayList<Integer> arrSearch(JSONArray arr, String key, int val) {
        // Restituisce gli indici (si presume che il JSONArray sia un elenco di JSONObject) degli
        // oggetti in cui la chiave key ha il valore val
        ArrayList<Integer> pos = new ArrayList<Integer>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                if (arr.getJSONObject(i).optInt(key) == val) pos.add(i);
            } catch (JSONException e) {
                Log.e("FieraMi", "Exception (" + e.getMessage() + ").");
            }
        }
        return pos;
    }

    /**
     * Any other type gives null.
     */
    public static sqliteTable tabella(String tipo) {
        // Viene richiesta una classe sqliteTable in base al tipo ricevuto
        sqliteTable tab = null;
        switch (tipo) {
            case "lang":
                tab = t_lingue;
                break;
            case "dis":
                tab = t_disabilita;
                break;
            case "cat":
                tab = t_categorie;
                break;
            case "poi":
                tab = t_poi;
                break;
            case "menu":
                tab = t_menu;
                break;
        }
        return tab;
    }

    /**
     * An unknown or missing "type" inserts nothing, but "vers" is still returned ("" if absent).
     */
    public static String insertTable(JSONObject jObj) {
        // Il tipo e la versione sono nello stesso oggetto json
        // Scrivo l'insert a seconda del tipo
        String tipo = jObj.optString("type");
        String rev = jObj.optString("vers");
        switch (tipo) {
            case "lang":
                insertLingue(jObj);
                break;
            case "dis":
                insertDisabilita(jObj);
                break;
            case "cat":
                insertCategoria(jObj);
                break;
            case "poi":
                insertPoi(jObj);
                break;
            case "menu":
                insertMenu(jObj);
                break;
        }
        return rev;
    }

    private static void insertMenu(JSONObject jObj) {
        // Campi json usati: mid, order, parent, icon, descr
        try {
            // A single key serves as F_ID of the menu row and as the id of its T_VOCABOLARIO
            // texts.
            int descr = ++sequence;
            String sql = "insert into T_MENU values(null";
            sql += "," + descr;
            sql += "," + jObj.getInt("mid");
            sql += "," + jObj.getInt("order");
            sql += "," + jObj.getInt("parent");
            String icona = null;
            // A missing or JSON-null icon is written as SQL null. The argument array then holds
            // only did, so the number of ? must match the array length.
            if (jObj.optString("icon", "null").equals("null")) {
                sql += "," + "null";
            } else {
                sql += ",?";
                icona = jObj.getString("icon");
            }
            // Only the first "descr" entry supplies did. An empty array throws, and the whole item
            // is skipped.
            String did = jObj.getJSONArray("descr").getJSONObject(0).getString("did");
            sql += ",?";
            sql += ")";
            accessibile.getDb().execSQL(sql, icona == null ? new Object[]{did} : new Object[]{icona, did});
            insertVoc(descr, "descr", jObj.getJSONArray("descr"));
        } catch (Exception e) {
            Log.e("FieraMi insertMenu", "Exception (" + e.getMessage() + ").");
        }
    }

    private static void insertPoi(JSONObject jObj) {
        // Campi json usati: id, cat, x, y, z, exposer, code, vis_inizio, spillo, names, additionalInfo, textData
        try {
            // Two keys are taken in this order: descr for "names" and info for "additionalInfo".
            int descr = ++sequence;
            int info = ++sequence;
            String sql = "insert into T_POI values(null";
            sql += "," + jObj.getInt("id");
            sql += "," + jObj.getInt("cat");
            sql += "," + jObj.getInt("x");
            sql += "," + jObj.getInt("y");
            sql += "," + jObj.optInt("z", 0);
            // Stored as 1 or 0, with 0 when "exposer" is absent.
            sql += "," + (jObj.optBoolean("exposer", false) ? "1" : "0");
            sql += "," + descr;
            sql += "," + info;
            sql += "," + quote(jObj.optString("code", ""));
            sql += ","+ jObj.getInt("vis_inizio");
            sql += ","+ quote(jObj.getString("spillo"));
            sql += ")";
            // Each statement runs on its own. If a later step throws, this row stays without some
            // of its texts.
            accessibile.getDb().execSQL(sql);
            insertVoc(descr, "name", jObj.getJSONArray("names"));
            insertVoc(info, "info", jObj.getJSONArray("additionalInfo"));
            // The texts are tied to the disabilities already in T_DISABILITA. If disabilities are
            // loaded after POIs, no T_TESTI rows are written.
            insertText(jObj.getInt("id"), jObj.getJSONArray("textData"));
        } catch (Exception e) {
            Log.e("FieraMi insertPoi", "Exception (" + e.getMessage() + ").");
        }
    }

    /**
     * For each disability, ordered by F_ID, this writes the matching around and get-there texts
     * for each language, then one T_TESTI row linking them to the POI.
     */
    private static void insertText(int id, JSONArray text) {
        // L'oggetto text è un array di oggetti {did(F_ID disabilità), lid(lingua), arround, getThere}
        // la tabella memorizza gli indici di traduzioni dei due fumetti in base alle disabilità
        Cursor c = accessibile.getDb().query("T_DISABILITA", null, null, null, null, null, "F_ID");
        try {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // Two keys are consumed for every disability even when it has no texts, so gaps in
                // the sequence are expected.
                int idarround = ++sequence;
                int idgetthere = ++sequence;
                ArrayList<Integer> pos = arrSearch(text, "did", c.getInt(c.getColumnIndex("F_ID")));
                if (!pos.isEmpty()) {
                    for (int j : pos) {
                        JSONObject jObj = text.getJSONObject(j);
                        String sql = "insert into T_VOCABOLARIO values(null,"+idarround+",";
                        sql += jObj.getInt("lid") + ",";
                        sql += quote(jObj.getString("arround"));
                        sql += ")";
                        accessibile.getDb().execSQL(sql);
                        sql = "insert into T_VOCABOLARIO values(null,"+idgetthere+",";
                        sql += jObj.getInt("lid") + ",";
                        sql += quote(jObj.getString("getThere"));
                        sql += ")";
                        accessibile.getDb().execSQL(sql);
                    }
                    // A T_TESTI row is written only when the disability had at least one text, and
                    // only after those texts.
                    String sql = "insert into T_TESTI values(null,"+id+",";
                    sql += c.getInt(c.getColumnIndex("F_ID")) + "," + idarround + "," + idgetthere + ")";
                    accessibile.getDb().execSQL(sql);
                }
            }
        } catch (Exception e) {
            // An exception ends the whole loop, so the remaining disabilities of this POI get no
            // texts.
            Log.e("FieraMi insertText", "Exception (" + e.getMessage() + ").");
        }
        c.close();
    }

    private static void insertCategoria(JSONObject jObj) {
        // Campi json usati: id e names
        try {
            String sql = "insert into T_CATEGORIE values(null,";
            sql += jObj.getInt("id") + ",";
            // The incremented value is written here and read back as sequence by insertVoc below.
            // Nothing may change sequence between the two.
            sql += ++sequence;
            sql += ")";
            accessibile.getDb().execSQL(sql);
            insertVoc(sequence, "name", jObj.getJSONArray("names"));
        } catch (Exception e) {
            Log.e("FieraMi insertCategoria", "Exception (" + e.getMessage() + ").");
        }
    }

    private static void insertDisabilita(JSONObject jObj) {
        // Campi json usati: id e names
        try {
            String sql = "insert into T_DISABILITA values(null,";
            sql += jObj.getInt("id") + ",";
            // Same key handling as insertCategoria.
            sql += ++sequence;
            sql += ")";
            accessibile.getDb().execSQL(sql);
            insertVoc(sequence, "name", jObj.getJSONArray("names"));
        } catch (Exception e) {
            Log.e("FieraMi insertDisabilit", "Exception (" + e.getMessage() + ").");
        }
    }

    /**
     * All entries share the same id. When the loop stops on an error, the entries already written
     * remain.
     */
    private static void insertVoc(int id, String nome, JSONArray jArr) {
        /* Ogni oggetto dell'array contiene la lingua in "lid" (0 se manca)
           e il testo nel campo indicato da nome
         */
        try {
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jObj = jArr.getJSONObject(i);
                String sql = "insert into T_VOCABOLARIO values(null," + id + ",";
                sql += jObj.optInt("lid", 0) + ",";
                sql += quote(jObj.getString(nome));
                sql += ")";
                accessibile.getDb().execSQL(sql);
            }
        } catch (Exception e) {
            Log.e("FieraMi insertVoc", "Exception (" + e.getMessage() + ").");
        }
    }

    private static void insertLingue(JSONObject jObj) {
        // Ogni record, con i campi id e name
        try {
            String sql = "insert into T_LINGUE values(null,";
            sql += jObj.getInt("id") + ",";
            sql += quote(jObj.getString("name"));
            sql += ")";
            accessibile.getDb().execSQL(sql);
        } catch (Exception e) {
            Log.e("FieraMi insertLingue", "Exception (" + e.getMessage() + ").");
        }
    }

    private static void insertCalendar(JSONObject jObj) {
        // Ogni record, con tutti i campi del json
        try {
            String sql = "insert into T_CALENDARIO values(null,";
            sql += jObj.getInt("F_ID") + ",";
            sql += quote(jObj.getString("ORDINE")) + ",";
            sql += quote(jObj.getString("INIZIO")) + ",";
            sql += quote(jObj.getString("FINE")) + ",";
            sql += quote(jObj.getString("TITOLO")) + ",";
            sql += quote(jObj.getString("F_SITOWEB")) + ",";
            sql += quote(jObj.getString("F_MAILTO")) + ",";
            sql += quote(jObj.getString("F_TEL")) + ",";
            sql += quote(jObj.getString("F_FAX")) + ",";
            sql += quote(jObj.getString("SOTTOTITOLO")) + ",";
            sql += quote(jObj.getString("DESCRIZIONE")) + ",";
            sql += quote(jObj.getString("TIPOLOGIA")) + ",";
            sql += quote(jObj.getString("TIPO_INGRESSO")) + ",";
            sql += quote(jObj.getString("FREQUENZA")) + ",";
            sql += quote(jObj.getString("ORGANIZZATORE"));
            sql += ")";
            calendario.getDb().execSQL(sql);
        } catch (Exception e) {
            Log.e("FieraMi insertCalendar", "Exception (" + e.getMessage() + ").");
        }
    }

    /**
     * Only the first matching row is read. An empty result, or a null or empty text, gives "".
     * Otherwise the result is the titolo resource string followed by the text.
     */
    private static String unPasso(int id, String cid, int titolo) {
        // Prendo un passo dalla tabella T_VOCABOLARIO per l'id e la lingua richiesti;
        // se il primo testo trovato non è vuoto lo restituisce preceduto dal titolo
        String ret = "";
        String[] fields = {"F_TESTO"};
        String selection = "(F_ID=" + id + ") and (F_CID=" + cid +")" ;
        Cursor c = accessibile.getDb().query("T_VOCABOLARIO", fields, selection, null, null, null, null, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            String testo = c.getString(c.getColumnIndex("F_TESTO"));
            if (!(testo == null) && !testo.isEmpty()) {
                ret = mCtx.getString(titolo) + testo;
            }
        }
        c.close();
        return ret;
    }

    public static String getFumetto(String id) {
        // Vengono cercati i fumetti per la propria disabilità e se non ne trova si cercano in quelli con disabilità "1"
        // Se un testo manca si usa quello dell'ultimo record (disabilità più bassa)
        String disab = FieraMilanoActivity.gc.getDisability();
        String cid = FieraMilanoActivity.gc.getCid();
        String fumetto = "";
        // Ordering by F_IDDISAB descending puts the higher of the two disabilities first. When the
        // user's disability is above 1, disability 1 comes last.
        String selection = "(F_ID=" + id + ") and (F_IDDISAB in (1, " + disab + "))";
        Cursor ct = accessibile.getDb().query("T_TESTI", null, selection, null, null, null, "F_IDDISAB desc", null);
        ct.moveToFirst();
        if (!ct.isAfterLast()) {
            int idArround = ct.getInt(ct.getColumnIndex("F_IDARROUND"));
            int idgetthere = ct.getInt(ct.getColumnIndex("F_IDGETTHERE"));
            String sep = "";
            String attorno = unPasso(idArround, cid, R.string.comeorientarsi);
            // This falls back to the last row. With a single row it reads the same row again, and
            // the text stays empty.
            if (attorno.isEmpty()) {
                ct.moveToLast();
                idArround = ct.getInt(ct.getColumnIndex("F_IDARROUND"));
                attorno += unPasso(idArround, cid, R.string.comeorientarsi);
            }
            if (!attorno.isEmpty()) sep = "<br/>";
            String raggiungi = unPasso(idgetthere, cid, R.string.comearrivare);
            if (raggiungi.isEmpty()) {
                ct.moveToLast();
                idgetthere = ct.getInt(ct.getColumnIndex("F_IDGETTHERE"));
                raggiungi += unPasso(idgetthere, cid, R.string.comearrivare);
            }
            // For example, "A" and "B" give "A<br/>B<br/>". When attorno is empty no separator is
            // added anywhere, so the result is just "B".
            fumetto = attorno + sep + raggiungi + sep;
        }
        ct.close();
        return fumetto;
    }

    public static void clearCalendar() {
        if (t_calendario != null) calendario.delete(t_calendario, "1");
    }

    public static Cursor getMenu(String[] fields, String wheres) {
        // Legge il menu dalla vista V_MENU
        Cursor ct = accessibile.fetch("V_MENU",fields, wheres);
        ct.moveToFirst();
        return ct;
    }
}
