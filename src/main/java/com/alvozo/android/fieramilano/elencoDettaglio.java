/*
 * Lists the points from V_POI that match the WHERE extra, the current cid and the current
 * disability, sorted by name. The TITOLO extra becomes the screen title. Each row's icon is the
 * drawable named in F_SPILLO. Tapping a row records its id in the shared history and returns it
 * with result "testo" as RESULT_OK.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

public class elencoDettaglio extends elenco {
	private String titolo;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = this.getIntent().getExtras();
		// Needs an extras bundle; if the screen is opened without one, the call on b fails here.
		titolo = b.getString("TITOLO");
		setTitolo(titolo);
		// Example with WHERE F_CAT='12', cid 1 and disability 3: "(F_CAT='12') and (F_X <> 'null')
		// and (F_Y <> 'null') and F_CID=1 and F_IDDISAB=3". Here 'null' is compared as text, not
		// as SQL NULL.
		String whereClause = "(" + this.getIntent().getStringExtra("WHERE") + ") and (F_X <> 'null') "
			+ "and (F_Y <> 'null') and F_CID=" + FieraMilanoActivity.gc.getCid() + " and F_IDDISAB=" + FieraMilanoActivity.gc.getDisability();

		String[] colonne = {"F_NOME", "F_SPILLO", "F_ID"};
		SQLiteDatabase db = dbModule.accessibile.getDb();
		Cursor c = db.query("V_POI", colonne, whereClause , null, null, null, "F_NOME", null);
		c.moveToFirst();
		riempiElenco(c, false);
		c.close();
	}
	
	public void setParams(TableRow row, Cursor c) {
		row.setTag(R.id.dettaglioId, c.getString(c.getColumnIndex("F_ID")));
		row.setTag(R.id.dettaglioTesto, c.getString(c.getColumnIndex("F_NOME")));

	}

	public int getIconId(Cursor c) {
		String icona = c.getString(c.getColumnIndex("F_SPILLO"));
		// getIdentifier returns 0 when no drawable has the name taken from F_SPILLO.
		return getResources().getIdentifier(icona, "drawable", this.getPackageName());
	}

	@Override
	public void dettaglio(View v) {
		String id = (String)v.getTag(R.id.dettaglioId);
		// The id is recorded before the screen closes so that previous and next navigation can
		// reach it later.
		FieraMilanoActivity.gc.hist.pushVal(id);
		Bundle b = new Bundle();
		Intent i = new Intent();
		b.putString("result", "testo");
		b.putString("ID", id);
		i.putExtras(b);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Dispatcher.DENTROFM) {
			if (data != null) {
				Intent i = new Intent();
				Bundle b = data.getExtras();
				if (b != null) {
					i.putExtras(b);
				}
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		}
	}
}
