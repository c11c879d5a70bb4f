/*
 * Routes the user between the fair's screens: at start it opens mappaServizi, or DettaglioPunto on
 * the stored start point for the two visual-disability profiles. Each time a child returns OK, it
 * opens the screen named by the child's "result" extra and passes the same extras on. A cancelled
 * child ends the dispatcher.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Applicazione Fiera Milano.
 * 
 * Punto di partenza delle attività all'interno della fiera.
 * Prevede una sequenza separata per persone normodotate rispetto ai portatori
 * di disabilità visive e smista le richieste di ritorno verso le altre attività.
 * Utilizza alcune variabili globali per comunicare i dati fra attività.
 * 
 */
public class Dispatcher extends Activity {
	
	/**
	 * Request code of every child started here; onActivityResult acts only on results carrying it.
	 */
	public static int DENTROFM = 1;
	public static int QRCODE	= 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String disab = FieraMilanoActivity.gc.getDisability();
		Bundle bundle = new Bundle();
		
		// getDisability gives "3" or "4" for the visual-disability preferences; any other value,
		// even an unmapped label, takes the mappaServizi path.
		if (!(disab.equals("3") || disab.equals("4"))) {
		    mnuActivityForResult(mappaServizi.class, bundle, DENTROFM);
		} else {
			String iniziale = FieraMilanoActivity.gc.getIniziale();
		    Log.i("FieraMi", "Dispatcher lancia DettaglioPunto con id=" + iniziale);
			FieraMilanoActivity.gc.hist.pushVal(iniziale);
			bundle.putString("ID", iniziale);
		    mnuActivityForResult(DettaglioPunto.class, bundle, DENTROFM);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		 if (requestCode == DENTROFM) { 
			 if (resultCode == RESULT_OK) {
					// The child's extras become the next screen's bundle, so what it returned is
					// forwarded.
					Bundle bundle = data.getExtras();
					String esito = bundle.getString("result");
					int x = -1;
					Log.i("FieraMi","Activity Dispatcher sta per lanciare " + esito);
					// E.g. "qrcode" gives 3 and opens QRCode; an unlisted label leaves x at -1,
					// and the second switch starts nothing.
					switch (esito) {
					case "mappa": 
						x = 0;
						break; 
					case "testo": 
						x = 1;
						break; 
					case "segnala": 
						x = 2;
						break; 
					case "qrcode":
						x = 3;
						break;
					case "ricerca":
						bundle.putBoolean(mappaServizi.ESPOSITORI, FieraMilanoActivity.gc.getEspositore());
						x = 4;
						break;
					}
					switch (x) {
					case 0:
					    mnuActivityForResult(mappaServizi.class, bundle, DENTROFM);
						break;
					case 1:
					    mnuActivityForResult(DettaglioPunto.class, bundle, DENTROFM);
						break;
					case 2:
					    mnuActivityForResult(Segnala.class, bundle, DENTROFM);
						break;
					case 3:
					    mnuActivityForResult(QRCode.class, bundle, DENTROFM);
						break;
					case 4:
					    mnuActivityForResult(elencoCompleto.class, bundle, DENTROFM);
						break;
					}
			 } else if (resultCode == RESULT_CANCELED) {
				Log.i("FieraMi","Activity Dispatcher esce"); 
				finish();
			 }
		 }
	}
	
	/** Lancia l'activity specificata. */ 
	private void mnuActivityForResult(Class<?> cls, Bundle bundle, int req) {
		Context ctx = getBaseContext();
		Intent intent = new Intent(ctx, cls);  
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Starting for a result routes the child's exit back into onActivityResult.
		startActivityForResult(intent, req);
	}

}
