package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class dbInit extends Activity implements Runnable {
    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        // Animazione scrolling del testo

        TextView scorre = (TextView) findViewById(R.id.iltemposcorreinesorabile);
        
        scorre.setVisibility(View.VISIBLE);
        scorre.setSelected(true);
        
        // Read on the UI thread before run() starts, so the worker thread uses a fixed language.
        this.lang = FieraMilanoActivity.gc.getLingua();

        // start thread
        Thread thread =  new Thread(this);
        thread.start();
    }

    /**
     * Runs on a background thread. finish() at the end returns RESULT_FIRST_USER to the caller.
     */
    public void run() {
		String rev;
		
		try {			
			// Controllo la versione del database
			rev = FieraMilanoActivity.gc.getVersion();

			// Ottengo la versione del database aggiornata
            String accessibile = getResources().getString(R.string.accessibile);
            String risposta = FieraMilanoActivity.gc.getResponseFromUrl(accessibile, "?platform=android&idmostra=0&lang=" + this.lang + "&revision=" + rev);
            Log.i("FieraMi", "Alla versione " + rev + " il server risponde " + risposta);
			// Se la revision non è quella corretta, ricostruisco il database
			if (!risposta.equals("OK")) {
				SQLiteDatabase db = dbModule.accessibile.getWritableDatabase();

				dbModule.t_testi.creaTable(dbModule.accessibile);
				dbModule.t_vocabolario.creaTable(dbModule.accessibile);
				
				risposta = FieraMilanoActivity.gc.getResponseFromUrl(accessibile, "?platform=android&idmostra=0&lang=" + this.lang);
				Log.i("FieraMi", "Ho ricevuto un messaggio json lungo " + risposta.length() + " caratteri");
				JSONObject jObj = new JSONObject(risposta);
				JSONArray jArr = jObj.getJSONArray("items");
				JSONArray jArrItem;

				for (int i = 0; i < jArr.length(); i++) {
					jArrItem = jArr.getJSONArray(i);
					Log.i("FieraMi", "Array length: " + jArrItem.length());
					for (int j = 0; j < jArrItem.length(); j++) {
						// The first element of each group gives the table type. A group without
						// "type" is skipped entirely.
						if (j == 0) {
							// controllo se esiste ed è valido
							String tipo = jArrItem.getJSONObject(j).optString("type", "null");
							if (tipo.equals("null"))
								break;
							
							// Crea la tabella
							dbModule.tabella(jArrItem.getJSONObject(j).optString("type")).creaTable(dbModule.accessibile);
						}
						Log.i("FieraMi", jArrItem.getJSONObject(j).optString("type") + " " + jArrItem.getJSONObject(j).optInt("id"));
						// inserisce i valori
						rev = dbModule.insertTable(jArrItem.getJSONObject(j));
					}
				}
				
				// Elimino l'eventuale vecchia vista
				db.execSQL("DROP VIEW IF EXISTS V_DISABILITA");				
				
 				// Aggiorno la vista delle tipologie di disabilità di visita			
				String sql = "CREATE VIEW IF NOT EXISTS V_DISABILITA AS" +
						" select a.F_ID, b.F_CID, b.F_TESTO F_DISABILITA " +
						" from T_DISABILITA a, T_VOCABOLARIO b " +
						"  where a.F_IDDESCR = b.F_ID";
				db.execSQL(sql);
				
				// Elimino l'eventuale vecchia vista (punti d'interesse)
				db.execSQL("DROP VIEW IF EXISTS V_POI");
				
				// Creo la vista dei punti d'interesse per afferiscono alla mostra
				sql = "CREATE VIEW IF NOT EXISTS V_POI AS " +
                        "select d.F_ID F_IDDISAB, d.F_DISABILITA, l.F_ID F_CID, l.F_DESCR F_LINGUA," +
						" p.F_ID, p.F_CAT, p.F_X, p.F_Y, p.F_Z, p.F_ESPOSITORE," +
						" (select F_TESTO from T_VOCABOLARIO where p.F_IDDESCR = F_ID and F_CID = l.F_ID) F_NOME," + 
						" (select F_TESTO from T_VOCABOLARIO where p.F_IDINFO = F_ID and F_CID = l.F_ID) F_INFO," +
						" (select v.F_TESTO from T_VOCABOLARIO v, T_CATEGORIE c where p.F_CAT = c.F_ID and c.F_IDDESCR= v.F_ID and v.F_CID = l.F_ID) F_CATEGORIA," +
						" p.F_QRCODE, p.F_VIS_INIZIO, p.F_SPILLO " +
                        " from V_DISABILITA d left outer join T_POI p, T_LINGUE l " +
                        " where d.F_CID = l.F_ID";
				db.execSQL(sql);
				
				// Elimino l'eventuale vecchia vista (informazioni sul punto d'interesse)
				db.execSQL("DROP VIEW IF EXISTS V_COMPLETA");
				
				// Aggiorno la vista secondo la nuova struttura
				sql = "CREATE VIEW IF NOT EXISTS V_COMPLETA AS " +
                        "select p.*, t.F_IDARROUND, v.F_TESTO F_ARROUND, t.F_IDGETTHERE, v1.F_TESTO F_GETTHERE " +
						"from v_poi p left outer join t_testi t using (F_ID, F_IDDISAB) " +
                        " left outer join T_VOCABOLARIO v on t.F_IDARROUND = v.F_ID and p.F_CID = v.F_CID " +
						" left outer join T_VOCABOLARIO v1 on t.F_IDGETTHERE = v1.F_ID and p.F_CID = v1.F_CID";
				db.execSQL(sql);

				// Elimino l'eventuale vecchia vista (menu)
				db.execSQL("DROP VIEW IF EXISTS V_MENU");
				sql = "CREATE VIEW IF NOT EXISTS V_MENU AS " + 
						"select a.*, v.F_TESTO, v.F_CID " + 
						" from T_MENU a, T_VOCABOLARIO v " +
						" where a.F_ID = v.F_ID order by a.F_ID_PADRE, a.F_ORDER";
				db.execSQL(sql);
				
				// Elimino l'eventuale vecchia vista (categorie)
				db.execSQL("DROP VIEW IF EXISTS V_CATEGORIE");
				sql = "CREATE VIEW IF NOT EXISTS V_CATEGORIE AS " + 
						"SELECT c.F_ID, v.F_TESTO, v.F_CID " + 
						"FROM T_CATEGORIE c, T_VOCABOLARIO v " +
						"WHERE (c.F_IDDESCR=v.F_ID)";
				db.execSQL(sql);
				
				// Chiudo il database
				db.close();
				
				// Setto la nuova rev del database
				FieraMilanoActivity.gc.setVersion(rev);
			}
			
			Log.i("FieraMi", "ho finito!");
			
			// Riapro il database in lettura
			dbModule.accessibile.getReadableDatabase();

		} catch (Exception e) {
			Log.e("FieraMi (accessibile)", "Exception (" + e.getMessage() + ").");
		}
		
		// Runs even when the update failed, so the app continues with whatever data is already
		// stored.
		dbModule.aggiornaCalendario();
		
		// With no points stored (the update failed) there is no start point, and the menu opens
		// all the same.
		try {
			impostaIniziale();
		} catch (Exception e) {
			Log.e("FieraMi", "Nessun punto iniziale (" + e.getMessage() + ").");
		}
				
		Intent resultIntent = new Intent();
		setResult(RESULT_FIRST_USER, resultIntent);
		finish();
	}

	/**
	 * Looks up the application's start point and sets it in gc; also called by the offline start.
	 */
	static void impostaIniziale() {
		// Recupero il punto d'interesse iniziale dell'applicazione
		String[] colonne = new String[2];
		colonne[0] = "F_ID";
		colonne[1] = "F_NOME";

		// Cerco prima il punto con F_QRCODE='0', altrimenti uso il primo disponibile
		String where = "F_QRCODE='0'";
		
		Cursor cur = dbModule.accessibile.getDb().query("V_POI", colonne, where, null, null, null, "F_ID", null);
        cur.moveToFirst();
        // If no POI has F_QRCODE '0', the query falls back to the lowest F_ID. If V_POI is empty
        // or missing, this throws to the caller.
        if (cur.isAfterLast()) {
            cur.close();
            cur = dbModule.accessibile.getDb().query("V_POI", colonne, null, null, null, null, "F_ID", null);    		
            cur.moveToFirst();	
        }
        
        // imposto il punto iniziale nel contesto globale
        FieraMilanoActivity.gc.setIniziale(cur.getString(cur.getColumnIndex("F_ID")));

        cur.close();
	}
}
