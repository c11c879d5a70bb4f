/*
 * Holds app-wide state shared through FieraMilanoActivity.gc: event filter flags, preference
 * accessors and the periodic traffic-event download. setContext must run before any preference
 * method or refresh, since all of them read through mCtx. startRefresh schedules aggiornaTevents
 * on the handler. Each run builds a URL from the language and the current filter, starts a
 * DownloadEventsTask and reschedules itself; the task's onPostExecute turns the JSON array into
 * Elemento objects for Infomobility.aggiornaEventi.
 */
package com.alvozo.android.fieramilano;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Applicazione Fiera Milano.
 * 
 * Classe contenitore di variabili del programma. Unica.
 * 
 */
public class GlobalClass extends Application {
	public enum tipoNews {INTORNO, INVALLE};
	
	public static final String PREFS_NAME = "ImpostazioniFieraMi";
	/**
	 * Each true flag adds one category to the filter built by getFiltro: codeInci Cat_C, cantieri
	 * Cat_L, eventiAtm Cat_Va, altreInfo Cat_Vv, trafoPassi Cat_T.
	 */
	public boolean codeInci = true;
	public boolean cantieri = false;
	public boolean eventiAtm = true;
	public boolean altreInfo = false;
	public boolean trafoPassi = false;
	/**
	 * 0, 1 or 2 as listed in getFiltro; 2 is lowered to 1 there once parking has been added.
	 */
	public int parcheggi = 0;
	public Map<String, Object> tratte = new HashMap<String, Object>();
	public boolean noAutostrade;
	public String partenza;
	public String arrivo;
	public tipoNews news;
	public String e_mail;
	public String cellulare;

	private Runnable aggiornaTevents = new Runnable(){
		@Override
		public void run() {
			Log.i("FieraMi","HttpGet: richiedo i dati all'operatore di mercato");
			String uri = GlobalClass.this.mCtx.getString(R.string.myUrl) + "?platform=android&ask=events&lang=" + getLingua() + "&where=" + getFiltro();
			DownloadEventsTask downloadTask = new DownloadEventsTask();
			downloadTask.execute( new String[] {"events", uri,""});
			// Reposts itself every 2 minutes (120000 ms) until stopRefresh removes it; a new
			// download starts even if the previous one has not returned.
			handler.postDelayed(aggiornaTevents,2 * 60 * 1000);
		}
	};
	
	/**
	 * Created with the constructing thread's Looper, so the runnable and the task launches run on
	 * that thread; FieraMilanoActivity builds gc in onCreate, on the main thread.
	 */
	private Handler handler = new Handler(); 

	public history hist = new history();

	public void stopRefresh() {
		handler.removeCallbacks(aggiornaTevents);
	}
	
	public void startRefresh() {
		// Removing first keeps a single pending refresh chain; the first run follows after 10 ms.
		stopRefresh();
		handler.postDelayed(aggiornaTevents, 10);
	}

	private String getFiltro() {
		String out = "";
		String comma = "";
		if (codeInci) {
			out += comma + "'Cat_C'";
			comma = ",";
		}
		if (cantieri) {
			out += comma + "'Cat_L'";
			comma = ",";
		}
		if (eventiAtm) {
			out += comma + "'Cat_Va'";
			comma = ",";
		}
		if (altreInfo) {
			out += comma + "'Cat_Vv'";
			comma = ",";
		}
		if (trafoPassi) {
			out += comma + "'Cat_T'";
			comma = ",";
		}
		// 0 = nessun parcheggio
		// 1 = parcheggi low zoom
		// 2 = parcheggi high zoom
		if (parcheggi > 1 || (parcheggi == 1 && Infomobility.getZoomLevel()>10) ) {
			parcheggi = 1;
			out += comma + "'Cat_P'";
			comma = ",";
		}

		// The comma is set once any category was added. E.g. the defaults (codeInci and eventiAtm)
		// give F_WEBCATEGORY%20in%20('Cat_C','Cat_Va'); with no category, the filter is "0".
		if (comma.equals(",")) {
			Log.i("FieraMi", "F_WEBCATEGORY in (" + out + ")");
			out = "F_WEBCATEGORY%20in%20("+ out + ")";
		} else { 
			out = "0";
		}
		return out;
	}

	// Lettura generica di un testo da Internet tramite HTTP GET.
	public String getResponseFromUrl(String url, String params) {
		// Returns an empty string when the request fails, so callers can't tell a failure from an
		// empty body.
		String output = "";
		try {
			URL tempUrl = new URL(url + params);
			Log.d("FieraMi","http get: " + tempUrl.toString());
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(tempUrl.toString());
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			output = EntityUtils.toString(entity);
			client.getConnectionManager().shutdown();
    	}
		catch(Exception e){
			Log.e("FieraMi getResponse","Get from " + url + params + " (" + e.getMessage() + ").");    	
		}    
		return output;
	}
	/*
	 * Restituisce le prime due lettere del parametro 'pref_lingua'
	 * (it_IT per default).
	 */
	public String getLingua() {
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(mCtx);
		return preferenze.getString("pref_lingua", "it_IT").substring(0,2).toLowerCase();
	}
	/*
	 * Il CID cambia in base alla lingua.
	 */
	public String getCid() {
		String d = "";
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String ling = preferenze.getString("pref_lingua", "it_IT").substring(0,2).toLowerCase();
		// Only "en" maps to 55; "it" and every other language give 25.
		switch (ling) {
		case "it" : {
			d = "25"; 
			break;
		}
		case "en" : {
			d = "55"; 
			break;
		}
		default : {
			d = "25"; 
		}
		}
		return d;	
	}
	public void setLingua(String ling) {
		SharedPreferences preferenze_ = 
	       PreferenceManager.getDefaultSharedPreferences(mCtx);
	    SharedPreferences.Editor editor = preferenze_.edit();
	    editor.putString("pref_lingua", ling);
	    editor.apply(); 
	}
	public String getVersion
	() {
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(mCtx);
		return preferenze.getString("pref_version", "1");
	}
	public void setVersion(String ver) {
		SharedPreferences preferenze_ = 
	       PreferenceManager.getDefaultSharedPreferences(mCtx);
	       SharedPreferences.Editor editor = preferenze_.edit();
	       editor.putString("pref_version", ver);
	       editor.apply(); 
	}
	public String getDisability() {
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(mCtx);
		// The four known labels, compared lowercased, become "1" to "4"; any other stored label
		// comes back lowercased as it is. Dispatcher treats "3" and "4" as the visual-disability
		// route.
		String dis = preferenze.getString("pref_disabilita", "normodotato").toLowerCase();
		if (dis.equals("normodotato")) {
			dis = "1";
		} else if (dis.equals("disabilità motorie")) {
			dis = "2";
		} else if (dis.equals("disabilità visive(ipovedenti)")) {
			dis = "3";
		} else if (dis.equals("disabilità visive(non vedenti)")) {
			dis = "4";
		}
		return dis;	
	}
	public boolean getEspositore() {
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(mCtx);
		return preferenze.getBoolean("pref_espositore", false);
	}

	public void setIniziale(String ID) {
		// Read by Dispatcher for the visual-disability route; null until set.
		iniziale = ID;
	}
	public String getIniziale() {
		return iniziale;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public void setContext(Context context) {
        this.mCtx = context;
	}

	public void delay(int ms) {
		// Blocks the calling thread; an interruption just ends the sleep early.
		try {Thread.sleep(ms);} catch (InterruptedException e) {} 
	}

	private String iniziale;

	private Context mCtx;

	private class DownloadEventsTask extends DownloadTask {
		
		@Override
		protected void onPostExecute(String output){
			ArrayList<Elemento> allTraffic = new ArrayList<Elemento>();
			try {
	    		JSONArray jsonArray = new JSONArray(output);

				Integer j = 0;
				// Caricamento degli eventi
				for (int i = 0; i < jsonArray.length(); i++) {
					Elemento elemento =  new Elemento(GlobalClass.this.mCtx, jsonArray.getJSONObject(i));
					// Aggiunge gli elementi dell'array al contenitore centralizzato
					allTraffic.add(elemento);
					j++;
				}
				Log.i("FieraMi", "Ho inserito "+ j + " records");
			} catch (Exception e) {
				Log.e("FieraMi","Exception inserendo gli eventi (" + e.getMessage() + ").");        	
				// A failed or malformed answer leaves the events shown as they are.
				return;
			}
			try {
			  	// Chiamata centralizzata al refresh degli eventi per la mappa
				// The map keeps the elements it shows: their markers and segments stay until an
				// event leaves the feed.
				Infomobility.aggiornaEventi(allTraffic);
			} catch (Exception e) {
				Log.e("FieraMi","Exception refreshing events (" + e.getMessage() + ").");        	
			}
		}			
	}				

}
