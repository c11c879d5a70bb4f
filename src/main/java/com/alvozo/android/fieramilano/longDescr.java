/*
 * Shows a long HTML text in a WebView. It takes the id stored under
 * ComeRaggiungerci.ID_LONG_STRING in the extras, reads F_TESTO through dbModule.getMenu and loads
 * that text without a base URL.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

public class longDescr extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		WebView wv = (WebView)findViewById(R.id.paginaWeb);
		String idLong = this.getIntent().getExtras().getString(ComeRaggiungerci.ID_LONG_STRING);
		String[] colonne = {"F_TESTO"};
		Log.w("FieraMi", idLong);
		Cursor c = dbModule.getMenu(colonne, idLong);
		// The cursor is read without being moved, so this relies on getMenu returning it already
		// positioned on a row.
		String text = c.getString(c.getColumnIndex(colonne[0]));
		// The text is HTML taken from F_TESTO, given as it is (accents, '%' and '#' included).
		wv.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
		c.close();
	}
}
