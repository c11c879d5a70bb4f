/*
 * Shows a preference screen built from the impostazioni XML resource through PreferenceActivity
 * when the activity is created.
 */
package com.alvozo.android.fieramilano;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Le impostazioni: lingua, tipo di disabilità, espositore.
 */
public class Impostazioni extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.impostazioni);
	}
}
