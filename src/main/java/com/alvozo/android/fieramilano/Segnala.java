/*
 * Sends a problem report for the point whose id FieraMilanoActivity.gc.hist.getActual returns.
 * onCreate reads the point's name from V_POI and prefills the e-mail and mobile fields. invia
 * encodes the form as a query string for a background task. When the server answers, a toast shows
 * whether it said OK, and the activity finishes with the origin screen and the point id as its
 * result.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

/**
 * Segnalazione di un problema sul punto corrente, inviata al server della fiera con
 * e-mail e cellulare del visitatore. Al termine si torna alla schermata di provenienza.
 */
public class Segnala extends Activity {
	private String id;
	/**
	 * Read from the launching intent's 'source' extra and handed back unchanged as the 'result'
	 * extra when the report finishes. It is null if the extra was absent.
	 */
	private String provenienza;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.segnala);
		provenienza = getIntent().getStringExtra("source");
		id = FieraMilanoActivity.gc.hist.getActual();

		// Filters on both the point id and the current cid and asks for at most one row. If
		// nothing matches, the name view keeps its layout text.
		Cursor c = dbModule.accessibile.getDb().query("V_POI", new String[] {"F_NOME"},
				"F_ID=? and F_CID=?", new String[] {id, FieraMilanoActivity.gc.getCid()}, null, null, null, "1");
		if (c.moveToFirst())
			((TextView) findViewById(R.id.segnala_punto)).setText(c.getString(0));
		c.close();

		((EditText) findViewById(R.id.segnala_email)).setText(FieraMilanoActivity.gc.e_mail);
		((EditText) findViewById(R.id.segnala_cellulare)).setText(FieraMilanoActivity.gc.cellulare);
	}

	private String campo(int viewId) {
		return ((EditText) findViewById(viewId)).getText().toString();
	}

	/**
	 * The typed contact details are stored back into the shared fields before sending, so the next
	 * report starts with them even if this send fails. Every value but the language is URL-encoded
	 * as UTF-8. An exception while building the query shows the failure toast and leaves the
	 * screen open.
	 */
	public void invia(View v) {
		GlobalClass gc = FieraMilanoActivity.gc;
		gc.e_mail = campo(R.id.segnala_email);
		gc.cellulare = campo(R.id.segnala_cellulare);
		try {
			String params = "?ask=segnala&idMostra=0&lang=" + gc.getLingua()
					+ "&id=" + URLEncoder.encode(id, "utf-8")
					+ "&mail=" + URLEncoder.encode(gc.e_mail, "utf-8")
					+ "&cellulare=" + URLEncoder.encode(gc.cellulare, "utf-8")
					+ "&testo=" + URLEncoder.encode(campo(R.id.segnala_testo), "utf-8");
			new InvioTask().execute(params);
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), R.string.segnala_ko, Toast.LENGTH_SHORT).show();
		}
	}

	private class InvioTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread. The base URL comes from the myUrl string resource, and
			// params[0] is the query string that invia built.
			return FieraMilanoActivity.gc.getResponseFromUrl(getString(R.string.myUrl), params[0]);
		}

		@Override
		protected void onPostExecute(String risposta) {
			// Only a reply that is exactly OK after trimming counts as success. Either way the
			// activity returns RESULT_OK with the origin and the id.
			Toast.makeText(getBaseContext(), risposta.trim().equals("OK") ? R.string.segnala_ok : R.string.segnala_ko,
					Toast.LENGTH_SHORT).show();
			Intent data = new Intent();
			data.putExtra("result", provenienza);
			data.putExtra("ID", id);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
