/*
 * Builds one checkbox per category in pinImage's shared collection, using each category's position
 * as the view id. Conferma writes each box's state back to its category in the same order. It then
 * returns RESULT_OK, which makes the map redraw its pins.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.Iterator;

public class mostraNascondi extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mostra_nascondi);
		Iterator<categoria> iter = pinImage.getCategorie().iterator();
		int idx = 0;
		LinearLayout checkFilter = (LinearLayout) findViewById(R.id.checkFilter);
		while (iter.hasNext()) {
			categoria cat = iter.next();
			CheckBox cb = new CheckBox(this);
			cb.setText(cat.getCaption());
			// Ids 0, 1, 2 and so on follow the iteration order, so Conferma relies on the
			// collection keeping the same order and size between the two passes.
			cb.setId(idx);
			cb.setChecked(cat.getStatus());
			cb.setTextColor(getResources().getColor(R.color.black));
			checkFilter.addView(cb, idx++);
		}
	}

	public void Conferma(View v) {
		Iterator<categoria> iter = pinImage.getCategorie().iterator();
		int idx = 0;
		while (iter.hasNext()) {
			categoria cat = iter.next();
			// Looks up the checkbox by position: the first category reads the box with id 0.
			CheckBox cb = (CheckBox) findViewById(idx);
			cat.setStatus(cb.isChecked());
			idx++;
		}
    setResult(Activity.RESULT_OK);
		finish();
	}
}
