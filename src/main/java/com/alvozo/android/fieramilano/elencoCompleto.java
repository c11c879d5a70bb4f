/*
 * Lists the categories for the current cid from V_CATEGORIE, sorted by text. Tapping a category
 * opens elencoDettaglio filtered on it. When that screen comes back with data, these extras are
 * passed on and this screen closes as well.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

public class elencoCompleto extends elenco {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitolo(getString(R.string.elencotipopunti));
		String[] colonne = {"F_TESTO", "F_ID"};
		// The cid is read from the shared FieraMilanoActivity.gc at creation time.
		String whereClause = "F_CID=" + FieraMilanoActivity.gc.getCid();
		SQLiteDatabase db = dbModule.accessibile.getDb();
		Cursor c = db.query("V_CATEGORIE", colonne, whereClause, null, null, null, "F_TESTO", null);
		c.moveToFirst();
		riempiElenco(c, false);
		c.close();

	}

	public void setParams(TableRow row, Cursor c) {
		// Id and text are stored under separate tag keys, which dettaglio reads back on tap.
		row.setTag(R.id.elencoId, c.getString(c.getColumnIndex("F_ID")));
		row.setTag(R.id.elencoTesto, c.getString(c.getColumnIndex("F_TESTO")));
	}

	public int getIconId(Cursor c) {
		return R.drawable.punto_fierami;
	}

	public void dettaglio(View v) {
		Bundle b = new Bundle();
		// The filter is built as text, so id 12 gives F_CAT='12'; elencoDettaglio wraps it in
		// parentheses inside its own clause.
		b.putString("WHERE", "F_CAT='" + v.getTag(R.id.elencoId) + "'");
		b.putString("TITOLO", (String)v.getTag(R.id.elencoTesto));
		Intent i = new Intent(this, elencoDettaglio.class);
		i.putExtras(b);
		startActivityForResult(i, Dispatcher.DENTROFM);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a DENTROFM reply that carries an intent closes this screen. Its extras are copied
		// into a new intent and always returned as RESULT_OK, whatever code the child used.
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
