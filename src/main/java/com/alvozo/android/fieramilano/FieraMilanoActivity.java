package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Applicazione Fiera Milano per dispositivi mobili Android.
 * 
 * Punto di partenza del programma. Visualizza la schermata iniziale e verifica lo stato della 
 * connessione. Se la connessione è attiva scarica la pianta della Fiera di Milano.
 */
public class FieraMilanoActivity extends Activity implements Runnable {
	
	private String myUrl;

    public static GlobalClass gc; 
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        Log.i("FieraMi","Inizio applicazione");
        
        // Inizializza il database
        dbModule.setContext(this.getBaseContext());
        dbModule.startDb();
        
        // The static gc is created here, so other activities fail if the process restarts straight
        // into them.
        gc = new GlobalClass();
        gc.setContext(this);
        myUrl        = this.getString(R.string.myUrl);
        
        // A language the user picked before (read before the defaults are written) is kept.
        String scelta = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_lingua", null);
        PreferenceManager.setDefaultValues(this, R.xml.impostazioni, false);
        
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String lang = scelta != null ? scelta : Locale.getDefault().toString();
        menuPrincipale.setLinguaAttuale(lang);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("pref_lingua", lang);
        // The device locale is stored only on the first launch; after that the user's choice stays.
        editor.apply();
        Log.w("FieraMi","Lingua di default: " + lang + " (" + language + ".." + country + ")");
        
        ConnectivityManager conn_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = conn_manager.getActiveNetworkInfo();
        if (network_info != null && network_info.isConnected()) {
	        // Lancia il task in background che scarica l'immagine della mappa
	        Thread thd = new Thread(this);
	        // The download runs off the main thread; run() then opens dbInit even when the
	        // download failed.
	        thd.start();
        } else {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage(R.string.nonetwork)
        		.setCancelable(false)
        		.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {		        	
        				// Offline, the database init step is skipped and the menu opens with
        				// IS_CONNECTED false, on the stored data's start point (none if never synced).
        				try {
        					dbInit.impostaIniziale();
        				} catch (Exception e) {
        					Log.e("FieraMi", "Nessun punto iniziale (" + e.getMessage() + ").");
        				}
        				startApp(menuPrincipale.class, false); 
        				dialog.cancel();
        			}
        		})
        		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
        				FieraMilanoActivity.this.finish();
        			}
        		});
        	AlertDialog alert = builder.create();
        	alert.show();      	
        }
    }
    
    protected void startApp(Class<?> cls, boolean status) {
	    Intent intent = new Intent(FieraMilanoActivity.this, cls);
	    Bundle bundle = new Bundle();
	    bundle.putBoolean(menuPrincipale.IS_CONNECTED, status);
	    intent.putExtras(bundle);
	    startActivityForResult(intent, 0);
    }

    @Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		 // Only dbInit's result (RESULT_FIRST_USER) opens the menu, as connected; the menu's exit
		 // (RESULT_OK) and back (RESULT_CANCELED) close the app.
		 if (resultCode != RESULT_FIRST_USER) {
			 finish();
		 } else {
			 startApp(menuPrincipale.class, true);
		 }
	}
    
    @Override
    protected void onDestroy(){
        try {
        	// One failing close skips the remaining ones, since all three share a single try.
        	dbModule.accessibile.getDb().close();
        	dbModule.calendario.getDb().close();
        	dbModule.eventi.getDb().close();
        } catch (Exception e) {
			Log.e("FieraMi","Exception closing db (" + e.getMessage() + ").");    	
        }
    	super.onDestroy();
    }

	@Override
	public void run() {
		InputStream input;
		FileOutputStream output;
		
        try {
			URL url=new URL(myUrl + "?ask=png&idMostra=0");
			input = url.openStream();
			try {
				Environment.getExternalStorageDirectory();
				// Saved under the piantaFiera name in private app storage; the external storage
				// call result is unused.
				output = openFileOutput(this.getString(R.string.piantaFiera), Context.MODE_PRIVATE);

				try {
					byte[] buffer = new byte[8192];
					int read;
					while (true) {
						read = input.read(buffer, 0, buffer.length);
						// read returns -1 at end of stream; a read of 0 bytes is written and the
						// loop continues.
						if (read < 0) {
							break;
						}
						output.write(buffer, 0, read);
					}
				} finally {
					output.close();
				}
			} finally {
				input.close();
			}
		} catch (Exception e) {
			Log.e("FieraMi",myUrl + "?ask=png&idMostra=0 (" + e.getMessage() + ").");    	
		}
		
		// Lancia l'attività che inizializza il db
		startApp(dbInit.class, true);
	}
}
