/*
 * Shows the arrival or departure board of one airport. onCreate picks the airport from the ID
 * extra and the list from TIPO, sets the title, and starts a download from the appE015 service.
 * When the JSON arrives, onPostExecute writes the update time. For each flight it either reuses
 * the card of an earlier flight it shares code with, found by giaFatto through the condividi map,
 * or inflates a new card into the table. It then adds a row with that flight's time, number and
 * logo. The task reads tipo and provdest, so both are set in onCreate before the download starts.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AeroArPar extends Activity {
	protected TableLayout tabella;
	protected String tipo;
	protected String provdest;
	/**
	 * Maps a flight's ID to the card inflated for it, so that code-share flights later in the same
	 * list can add their airline row to that card instead of making a new one.
	 */
	private HashMap<String, View> condividi = new HashMap<String, View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aero_ar_par);
		
		int id;
		// "l" selects Linate; any other ID value selects Malpensa.
		if (getIntent().getStringExtra("ID").equals("l"))
			id=R.string.linate;
		else
			id=R.string.malpensa;
		String aeroporto=getResources().getText(id).toString();
		tipo=getIntent().getStringExtra("TIPO");
		
		TextView tw=(TextView)findViewById(R.id.dettaglio_titolo);
		tw.setText(aeroporto+" - "+tipo);
		
		tabella=(TableLayout)findViewById(R.id.dettaglio_info);
		tabella.setStretchAllColumns(true);
		
		// The JSON key read for each card's place line: PROVENIENZA for arrivals, DESTINAZIONE
		// otherwise.
		provdest = tipo.equals("arrivi") ? "PROVENIENZA":"DESTINAZIONE";
		
		try {
			// For example, airport text Linate, tipo arrivi and language it give
			// /aeroporti/linate/arrivi/it.
			String params="/aeroporti/"+aeroporto.toLowerCase()+"/"+tipo+"/"+getLingua();
			Log.i("FieraMi","Leggo da appE015 com parametri "+params);
			new DownloadFilesTask().execute("dettaglio aeroporti",
					this.getString(R.string.appE015)+params,
					"{\"ORA\":\"KO\"}");
		}
		catch (Exception e){
			Log.e("FieraMi", "Exception retrieving appE015/aeroporti " +
						"("+e.getMessage()+")."); 
		}
	}
	
	private class DownloadFilesTask extends DownloadTask {
		protected void onPostExecute(String json) {
			try{
				JSONObject jObj = new JSONObject(json);
				LayoutInflater inflater = (LayoutInflater) getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			
				// The text {"ORA":"KO"}, as passed to execute above, takes this branch and shows
				// the no-info message.
				if (jObj.getString("ORA").equals("KO")) {
					((TextView)findViewById(R.id.ora))
					.setText(getResources().getString(R.string.noinfo));
				}
				else {
					String testo=getResources().getString(R.string.aggiornato);
					// Keeps the characters at positions 11 to 15, which are HH:mm when the value
					// has the form yyyy-MM-dd HH:mm:ss.
					testo+=jObj.getString("ORA").
						substring(11, 16);
					((TextView)findViewById(R.id.ora))
						.setText(testo);
					
					JSONArray jArr = tipo.equals("arrivi") ? jObj.getJSONArray("ARRIVI") : jObj.getJSONArray("PARTENZE");
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject volo = jArr.getJSONObject(i);
						View info = giaFatto(volo);
						if (info == null) {
							info = inflater.inflate(R.layout.aero_dettaglio, null);
							// The card is registered before it is filled, so any later flight
							// whose CONDIVISO names this ID finds it through giaFatto.
							condividi.put(volo.getString("ID"), info);
							((TextView)info.findViewById(R.id.aero_provdest)).setText(volo.getString(provdest));
							((TextView)info.findViewById(R.id.aero_dove)).setText(volo.optString("TERMINAL", "")+" Area: "+volo.optString("AREA", ""));
							if (tipo.equals("arrivi")) {
								testo=getResources().getString(R.string.nastrobagagli);
								testo+= volo.getString("NASTROBAGAGLI");
								((TextView)info.findViewById(R.id.aero_come)).setText(testo);
							}
							else {
								testo="Check-in: "+volo.getString("CHECKIN")+" Gate: "+volo.getString("GATE");
								((TextView)info.findViewById(R.id.aero_come)).setText(testo);
							}
							((TextView)info.findViewById(R.id.aero_info)).setText(volo.getString("STATO"));
							tabella.addView(info);
						}
						// Every flight gets its own airline row, whether its card is new or
						// reused, so a shared card lists one row per code-share.
						View airline = inflater.inflate(R.layout.airline, null);
						((TextView)airline.findViewById(R.id.aero_orario)).setText(volo.getString("ORAPREVISTA").substring(11,16));
						testo=volo.getString("NUMEROVOLO");
						((TextView)airline.findViewById(R.id.aero_volo)).setText(testo);
						byte[] decodedBytes = Base64.decode(volo.optString("LOGO",""), Base64.DEFAULT);
						Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
						((ImageView)airline.findViewById(R.id.logo_airline)).setImageBitmap(decodedBitmap);
						((LinearLayout)info.findViewById(R.id.aero_airline)).addView(airline);
					}
				}
			}
			catch (Exception e){
				// Any missing key or bad JSON stops the loop here, and the cards already added
				// stay on screen.
				Log.e("FieraMi", "Exception retrieving appE015/aeroporti " +
							"("+e.getMessage()+")."); 
			}
		}
	}
	
	/**
	 * Splits CONDIVISO on "|" and keeps each entry's text before the dot. For "AZ.762|LH.100" it
	 * looks up "AZ", then "LH", and returns the first card found, or null when none is found or
	 * the field is empty.
	 */
	private View giaFatto(JSONObject volo) {
		String altri = volo.optString("CONDIVISO", "");
		if (!altri.equals("")) {
			String[] condivisi=altri.split("\\|");
			for (String str : condivisi) {
				// es.: AZ.762
				String[] parti = str.split("\\.");
				String ID_condiviso = parti[0];
				View colleg = condividi.get(ID_condiviso);
				if (colleg != null)
					return colleg;
			}
		}
		return null;
	}

	private void addAirline(JSONObject volo, View info) {
	}

	/**
	 * Takes the first two letters of the saved locale, lower-cased: the default "it_IT" gives
	 * "it".
	 */
	private String getLingua() {
		return PreferenceManager.getDefaultSharedPreferences(this)
				.getString("pref_lingua", "it_IT").substring(0, 2).toLowerCase();
	}
}
