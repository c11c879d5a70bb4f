/*
 * Shows a balloon-style detail screen built from three extras, each keyed by the package name plus
 * ".dove", ".cosa" or ".icona". They carry a place string, a styled description and a drawable id.
 * The two texts use the app colour, one as background and one as text colour, and the image shows
 * the icon. chiudiFumetto closes the screen, and onDestroy detaches the image.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class fumetto extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fumetto2);
		Context context = getBaseContext();
		String packageName = context.getPackageName();
		int txtColor = getResources().getColor(R.color.fieramilano);

		String dove = this.getIntent().getStringExtra(packageName.concat(".dove"));
		// The cast requires the sender to have stored a Spanned; a plain String extra throws
		// ClassCastException here.
		Spanned cosa = (Spanned) this.getIntent().getCharSequenceExtra(packageName.concat(".cosa"));
		// When no icon extra is present, the value defaults to 0.
		int icona = this.getIntent().getIntExtra(packageName.concat(".icona"), 0);

		TextView txtDove = (TextView)findViewById(R.id.Dove);
		txtDove.setText(dove);
		txtDove.setBackgroundColor(txtColor);

		TextView descr = (TextView)findViewById(R.id.Cosa);
		descr.setText(cosa);
		descr.setTextColor(txtColor);

		ImageView img = (ImageView) findViewById(R.id.dlgIcona);
		img.setImageResource(icona);
	}

	public void chiudiFumetto(View v) {
		finish();
	}
	
	public void onDestroy() {
		super.onDestroy();
		    ImageView img = (ImageView) findViewById(R.id.dlgIcona);
		    // Drops the image view's reference to its drawable when the screen is destroyed.
		    img.setImageDrawable(null);
	}
}
