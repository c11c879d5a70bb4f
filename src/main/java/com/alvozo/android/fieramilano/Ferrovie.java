package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applicazione Fiera Milano.
 * 
 * Attività di visualizzazione e selezione delle Ferrovie. Mostra l'elenco delle direttrici
 * e delle stazioni e, alla selezione di una riga, apre il relativo dettaglio.
 */
public class Ferrovie extends Activity {
	private Context context;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ferrovie);
		
		// Ottiene il contesto base dell'attività
		this.context = getBaseContext();
		/*
		 * Lancio i processi in background per ottenere le direttrici e le stazioni.
		 */
		DownloadFilesTask downloadTask = new DownloadFilesTask();
		// Two independent tasks fill two tables; their order of completion is not fixed.
		downloadTask.execute(new String[] {
				"direttrici",
				getString(R.string.appE015) + "/ferrovie/direttrici/" + getLingua(), // lingua
				"{\"ORA\":\"KO\"}"
		});

		downloadTask = new DownloadFilesTask();
		downloadTask.execute(new String[] {
				"stazioni",
				getString(R.string.appE015) + "/ferrovie/stazioni/" + getLingua(), // lingua
				""
		});
	}

	private String getLingua() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// substring(0,2) throws if the stored preference is shorter than two characters.
		return settings.getString("pref_lingua", "it_IT").substring(0,2).toLowerCase();
	}
	
	/**
	 * Click handler for a row; the id view's hint carries which list the row came from.
	 */
	public final void Particolare(View riga) {
		TextView idProp = (TextView)riga.findViewById(R.id.ferro_id);
		String tipo = idProp.getHint().toString();
		String id = idProp.getText().toString();
		String nome = ((TextView)riga.findViewById(R.id.dir_staz)).getText().toString();
		Intent intent;
		Context globCtx = this.getBaseContext();
		
		// The hint was set from R.string.stazioni or R.string.direttrici and is compared with the
		// same string.
		if (tipo.equals(getResources().getString(R.string.stazioni))) {
			intent = new Intent(globCtx, StazDettaglio.class);  
		} else {
			intent = new Intent(globCtx, DirDettaglio.class);  
		}
		Bundle b = new Bundle();
		  
		b.putString("ID",		id);
		b.putString("DESCR",	nome);
		intent.putExtras(b);
		startActivity(intent);
	}

	private class DownloadFilesTask extends DownloadTask {
		@Override  
		protected void onPostExecute(String output) {
			try{
				String arrayName;
				String elementName;
				int idNome;

				if(nome.equals("direttrici")) {
					arrayName	 = "DIRETTRICI";
					elementName	 = "DIRETTRICE";
					idNome		 = R.string.direttrici;
				} else {
					arrayName	 = "STAZIONI";
					elementName	 = "STAZIONE";
					idNome		 = R.string.stazioni;
				}
				JSONObject json = new JSONObject(output);
				JSONArray jsonArray = json.getJSONArray(arrayName);
				LayoutInflater inflater = (LayoutInflater)Ferrovie.this.getSystemService(LAYOUT_INFLATER_SERVICE);  
				/*
				 * Costruzione dinamica della tabella
				 */
				int valueResId = Ferrovie.this.context.getResources().getIdentifier(nome, "id", Ferrovie.this.context.getPackageName() );
				// Recupera la tabella da riempire
				TableLayout tabella = (TableLayout) findViewById(valueResId);
				for (int i = 0; i < jsonArray.length(); i++) {  
				    //Inflate your view  
				    View rowView = inflater.inflate(R.layout.ferro_dirstaz,null);
				    // Pick out the TextView in your inflated view  
				    TextView tv1 = (TextView)rowView.findViewById(R.id.dir_staz);  
				    // Pick out the id TextView in your inflated view  
					TextView tv2 = (TextView)rowView.findViewById(R.id.ferro_id);  

					tv1.setText(jsonArray.getJSONObject(i).optString(elementName, ""));
					tv2.setText(jsonArray.getJSONObject(i).optString("ID", ""));
					tv2.setHint(idNome);

					tabella.addView(rowView);  
				}
			} catch (Exception e1) {
				Log.e("FieraMi","Exception inflating " + nome + " (" + e1.getMessage() + ").");
			}
		}
	}		

}
