/*
 * Shows the transport menu; each button handler opens its screen through mnuActivity.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 
 * Mostra un menù con tre alternative:
 * metropolitane, ferrovie e aeroporti
 * 
 *
 */
public class Trasporti extends Activity {

	//onCreate Method.
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.trasporti);

	} // onCreate

	/**
	 * Starts the given activity from the base context, copying extras only when bundle is
	 * non-null; all three handlers here pass null.
	 */
	private final void mnuActivity(Class<?> newactivity, Bundle bundle) {

		Context c = getBaseContext();
		Intent intent = new Intent(c, newactivity);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);

	} // mnuActivity

	public final void Metropolitane(View V) {

		mnuActivity(Metropolitane.class, null);

	} // Metropolitane

	public final void Ferrovie(View V) {

		mnuActivity(Ferrovie.class, null);

	} // Ferrovie

	public final void Aeroporti(View V) {

		mnuActivity(Aeroporti.class, null);

	} // Aeroporti

} // Activity class
