/*
 * Shows the static assistenza layout and nothing else.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.os.Bundle;

public class Assistenza extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assistenza);
	}
}
