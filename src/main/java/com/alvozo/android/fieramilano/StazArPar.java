/*
 * Shows the live arrivals or departures of one station. onCreate reads the ID, DESCR and TIPO
 * extras, sets the header and passes three strings to execute of a DownloadTask subclass: a label,
 * the request URL built from the appE015 string resource, and a JSON string whose ORA is "KO".
 * onPostExecute parses the returned JSON. An ORA of "KO" shows the no-info message; otherwise each
 * element of TRENI is inflated from the treno layout and appended to the table.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Richiama da appE015 l'elenco aggiornato degli arrivi o
 * dei partenti dalla stazione corrente, lo analizza e lo visualizza
 * 
 *
 */
public class StazArPar extends Activity {

	protected String titolo;

	//onCreate Method.
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.staz_ar_par);

		String id = getIntent().getStringExtra("ID");
		String descr = getIntent().getStringExtra("DESCR");
		String tipo = getIntent().getStringExtra("TIPO");
		// TIPO must be non-null; "arrivi" selects the Provenienza field of each train and any
		// other value selects Destinazione, later upper-cased to form the JSON key.
		titolo = (tipo.equals("arrivi")? "Provenienza" : "Destinazione");

		TextView tw = (TextView) findViewById(R.id.stazione);
		tw.setText(descr + " - " + tipo);
		
		// Richiedo asincronicamente l'elenco in JSON
		new DownloadFilesTask().execute(new String[] {
			"dettaglio stazioni",
			getString(R.string.appE015) + "/ferrovie/stazioni/" + id + "/" + tipo,
			"{\"ORA\":\"KO\"}" });

	} // onCreate

	private class DownloadFilesTask extends DownloadTask {

		protected void onPostExecute(String sJSON) {

			try {

				JSONObject jObj = new JSONObject(sJSON);
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

				if (jObj.getString("ORA").equals("KO")) {
					((TextView) findViewById(R.id.ora)).setText(
						getResources().getString(R.string.noinfo));
					return;
				}

				// Riferimento alla tabella su cui costruire la lista
				TableLayout tabella = (TableLayout) findViewById(R.id.elencotreni);
				// ORA is cut below to the characters at index 11 to 15, so it needs at least 16
				// characters, or substring throws into the catch.
				tabella.setStretchAllColumns(true);

				((TextView) findViewById(R.id.ora)).setText(
						getResources().getString(R.string.aggiornato) + 
						jObj.getString("ORA").substring(11, 16));

				JSONArray jArr = jObj.getJSONArray("TRENI");
				for (int i=0; i < jArr.length(); i++) {

					// Inflo un elemento della lista
					View info = inflater.inflate(R.layout.treno, null);

					((TextView) info.findViewById(R.id.tipo)).setText(
						jArr.getJSONObject(i).getString("TIPO"));
					((TextView) info.findViewById(R.id.numero)).setText(
						jArr.getJSONObject(i).getString("NUMERO"));
					((TextView) info.findViewById(R.id.orario)).setText(
						jArr.getJSONObject(i).getString("ORAPREVISTA"));
					((TextView) info.findViewById(R.id.provdest)).setText(
						jArr.getJSONObject(i).getString(titolo.toUpperCase()));
					((TextView) info.findViewById(R.id.binario)).setText(
						getString(R.string.str_binario) + jArr.getJSONObject(i).getString("BINARIOPREVISTO"));
					// A delay of "0" hides the delay field; the INFO text after it is set for
					// every train, since the else covers only the setVisibility call.
					if (!jArr.getJSONObject(i).getString("RITARDO").equals("0"))
						((TextView) info.findViewById(R.id.ritardo)).setText(
							getString(R.string.str_ritardo) + jArr.getJSONObject(i).getString("RITARDO") + " min.");
					else
						((TextView) info.findViewById(R.id.ritardo)).setVisibility(View.INVISIBLE);
						((TextView) info.findViewById(R.id.info)).setText(
							jArr.getJSONObject(i).getString("INFO"));
					// Scelgo il logo del servizio
					String operatore = jArr.getJSONObject(i).getString("OPERATORE");
					// The operator name is matched without regard to case; any other name leaves
					// the logo as it was inflated.
					if (operatore.toLowerCase().equals("trenitalia"))
						((ImageView) info.findViewById(R.id.operatore)).setImageResource(R.drawable.fs);
					else if (operatore.toLowerCase().equals("trenord"))
						((ImageView) info.findViewById(R.id.operatore)).setImageResource(R.drawable.trenord);
					tabella.addView(info);

				} 

			} catch (Exception e) {

				// Any parse error or missing key ends the loop here; rows already added stay in
				// the table.
				Log.e("FieraMi", "Exception retrieving dettaglio stazioni (" + e.getMessage() + ").");

			}

		} // onPostExecute

	} // DownloadFilesTask class

} // Activity class
