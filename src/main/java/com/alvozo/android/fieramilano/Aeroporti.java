package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * La maschera di introduzione ad Aeroporti&trenord
 *
 */
public class Aeroporti extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aeroporti);
	}

	/** 
	 * Invocata al click sul logo dell'aeroporto si occupa di chiamare la
	 * maschera contenente gli arrivi 
	 * */
	public final void Arrivi(View view) {
	    Context context = getBaseContext();
	    Intent intent= new Intent (context, AeroArPar.class);
	    Bundle bundle = new Bundle();
	    // Only the first letter of the view's resource name is passed; AeroArPar treats "l" as
	    // Linate.
	    bundle.putString("ID", getResources().getResourceEntryName(view.getId()).substring(0,1));
	    bundle.putString("TIPO", "arrivi");
	    intent.putExtras(bundle);
	 
	    startActivity(intent);
	}

	/** 
	 * Invocata al click sul logo dell'aeroporto si occupa di chiamare la
	 * maschera contenente le partenze 
	 * */
	public final void Partenze(View view) {
	    Context context = getBaseContext();
	    Intent intent= new Intent (context, AeroArPar.class);
	    Bundle bundle = new Bundle();
	    bundle.putString("ID", getResources().getResourceEntryName(view.getId()).substring(0,1));
	    bundle.putString("TIPO", "partenze");
	    intent.putExtras(bundle);
	 
	    startActivity(intent);
	}
	
}
