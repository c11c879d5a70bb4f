/*
 * Shows the station name received as DESCR and offers two buttons that open StazArPar for the same
 * station, passing on ID and DESCR together with TIPO set to "arrivi" or "partenze".
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 
 * Offre la scelta se ottenere arrivi o partenze dalla 
 * stazione corrente
 * 
 *
 */
public class StazDettaglio extends Activity {
	
	private String id; 
	private String descr;
	
	//onCreate Method.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staz_dettaglio);
 		id = getIntent().getStringExtra("ID");
 		descr = getIntent().getStringExtra("DESCR");

		TextView tw = (TextView) findViewById(R.id.stazione);
        tw.setText(descr);
    	    	
    }
    
    /**
     * Called with the tapped view; the TIPO value "arrivi" makes StazArPar show where each train
     * comes from.
     */
    public final void Arrivi(View V) {
    	
    	Context c = getBaseContext();
        Intent intent = new Intent(c, StazArPar.class);
        Bundle bundle = new Bundle();
        bundle.putString("ID", id);
		bundle.putString("DESCR", descr);
		bundle.putString("TIPO", "arrivi");
        intent.putExtras(bundle);
    	startActivity(intent);
    	
    }
    
    /**
     * Any TIPO other than "arrivi", as here, makes StazArPar show destinations.
     */
    public final void Partenze(View V) {
    	
    	Context c = getBaseContext();
        Intent intent = new Intent(c, StazArPar.class);
        Bundle bundle = new Bundle();
        bundle.putString("ID", id);
		bundle.putString("DESCR", descr);
		bundle.putString("TIPO", "partenze");
        intent.putExtras(bundle);
    	startActivity(intent);
    }

} // Activity class
