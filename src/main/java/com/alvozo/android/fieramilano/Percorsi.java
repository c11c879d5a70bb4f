package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * 
 * Richiede all'utente i parametri per il calcolo del
 * percorso: indirizzo di partenza e di arrivo, preferenza
 * per non considerare autostrade.
 * 
 *
 */
public class Percorsi extends Activity {

	/**
	 * Intent extra keys for the result returned by the confirm button; the caller must read them
	 * with the same names.
	 */
	public static String PARTENZA		= "PARTENZA";
	public static String ARRIVO			= "ARRIVO";
	public static String NOAUTOSTRADA	= "NOAUTOSTRADA";

	// Se true, parto dall'indirizzo 
	// e raggiungo la destinazione scelta nello spinner
	private boolean direction = true;

	//onCreate Method
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.percorsi);

		// One adapter is shared by both spinners, so the departure and arrival lists always hold
		// the same entries in the same order.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.destinazioni, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Aggiungo lo spinner di partenza
		Spinner spinner = (Spinner) findViewById(R.id.spinnerPartenza);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

		// Aggiungo lo spinner di arrivo
		spinner = (Spinner) findViewById(R.id.spinnerArrivo);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

		// Prepare to invert positions
		ImageButton invert = (ImageButton) findViewById(R.id.pathInvert);
		// Swaps which side is a free-text address and which is a destination spinner, then flips
		// direction; the two branches must stay mirror images.
		invert.setOnClickListener(new View.OnClickListener() {

			//This is the listener method
			@Override
			public void onClick(View v) {

				View vv;

				// Verso:
				//     true: (partenza, arrivo) = (indirizzo, fiera) e spinner
				//    false: (partenza, arrivo) = (fiera, indirizzo) e edit
				if (direction) {
					vv = findViewById(R.id.editPartenza);
					vv.setVisibility(View.GONE);
					((EditText) vv).setText("45.519789 9.087045");
					vv = findViewById(R.id.spinnerPartenza);
					vv.setVisibility(View.VISIBLE);
					((Spinner) vv).setSelection(0);
					vv = findViewById(R.id.editArrivo);
					vv.setVisibility(View.VISIBLE);
					((EditText) vv).setText("");
					vv = findViewById(R.id.spinnerArrivo);
					vv.setVisibility(View.GONE);
				} else {
					vv = findViewById(R.id.editPartenza);
					vv.setVisibility(View.VISIBLE);
					((EditText) vv).setText("");
					vv = findViewById(R.id.spinnerPartenza);
					vv.setVisibility(View.GONE);
					vv = findViewById(R.id.editArrivo);
					vv.setVisibility(View.GONE);
					((EditText) vv).setText("45.519789 9.087045");
					vv = findViewById(R.id.spinnerArrivo);
					vv.setVisibility(View.VISIBLE);
					((Spinner) vv).setSelection(0);
				}
				// Flipped only after the views are rearranged, so the layout above is built from
				// the old direction.
				direction = !direction;

			} // onClick

		}); // setOnClickListener

		// Prepare to return the array of parameters
		Button conf = (Button) findViewById(R.id.pathConferma);
		conf.setOnClickListener(new View.OnClickListener() {

			//This is the listener method
			@Override
			public void onClick(View v) {

				// Return the array of paramenters
				Intent resultIntent = new Intent();

				// Verso:
				//     true: (partenza, arrivo) = (indirizzo, fiera)
				//    false: (partenza, arrivo) = (fiera, indirizzo)
				if (direction) {
					// Both branches read the two edit fields: in either direction the spinner
					// listener copies the chosen coordinates into the hidden edit field, so the
					// texts already hold the route.
					TextView edit1Text = (TextView) findViewById(R.id.editPartenza);
					resultIntent.putExtra(PARTENZA, edit1Text.getText().toString());
					TextView edit2Text = (TextView) findViewById(R.id.editArrivo);
					resultIntent.putExtra(ARRIVO, edit2Text.getText().toString());
				} else {
					TextView edit1Text = (TextView) findViewById(R.id.editPartenza);
					resultIntent.putExtra(PARTENZA, edit1Text.getText().toString());
					TextView edit2Text = (TextView) findViewById(R.id.editArrivo);
					resultIntent.putExtra(ARRIVO, edit2Text.getText().toString());
				}

				CheckBox noAuto = (CheckBox) findViewById(R.id.pathNoAutostrade);
				resultIntent.putExtra(NOAUTOSTRADA, noAuto.isChecked());

				// RESULT_OK is always returned here, even with an empty address field.
				setResult(RESULT_OK, resultIntent);
				finish();

			} // onClick

		}); // setOnClickListener

	} // onCreate

	/**
	 * Azione da compiere sullo spinner 
	 * se si seleziona "Altro"
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Selecting "Altro"/"Else" swaps the fair-side spinner for a free-text field; any other
		 * entry writes its coordinates into that side's hidden edit field.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			View vv;
			String caption = parent.getItemAtPosition(pos).toString();

			if (caption.equals("Altro") || caption.equals("Else")) {
				if (direction) {
					vv = findViewById(R.id.editArrivo);
					vv.setVisibility(View.VISIBLE);
					vv = findViewById(R.id.spinnerArrivo);
					vv.setVisibility(View.GONE);
				} else {
					vv = findViewById(R.id.editPartenza);
					vv.setVisibility(View.VISIBLE);
					vv = findViewById(R.id.spinnerPartenza);
					vv.setVisibility(View.GONE);
				}
			} else {
				// The fair side is the arrival field when direction is true and the departure
				// field otherwise.
				if (direction) {
					vv = findViewById(R.id.editArrivo);
				} else {
					vv = findViewById(R.id.editPartenza);
				}
				((EditText) vv).setText(latlong(pos));
			}

		} // onItemSelected

		// Required method.
		public void onNothingSelected(AdapterView<?> parent) { }

		/**
		 * Maps a spinner position to "lat lon" text; the order must match R.array.destinazioni,
		 * and a position past the 17 entries throws ArrayIndexOutOfBoundsException.
		 */
		private String latlong(int idx) {

			final String[] coord = {
				"45.519789 9.087045",
				"45.482897 9.148671",
				"45.523573 9.070585",
				"45.518393 9.072924",
				"45.516461 9.077956",
				"45.516627 9.085273",
				"45.522002 9.092075",
				"45.523235 9.093191",
				"45.523648 9.072710",
				"45.521581 9.071261",
				"45.51763 9.07702",
				"45.51771 9.08651",
				"45.52281 9.07164",
				"45.52312 9.08098",
				"45.51645 9.08069",
				"45.51901 9.07355",
				"45.5246 9.07343"
			};

			return coord[idx];

		} // latlong
		
	}

} // Activity class
