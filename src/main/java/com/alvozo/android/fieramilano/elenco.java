/*
 * Builds a tappable list from a database cursor for its subclasses, which call super.onCreate
 * first, then setTitolo and riempiElenco. onCreate must run before the others because it sets the
 * layout and fetches the table. For each cursor row riempiElenco adds a row holding an icon from
 * getIconId, the text of column 0 and an arrow, followed by a separator row. setParams lets the
 * subclass attach tags to the row, and dettaglio reads them back when the row is tapped.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public abstract class elenco extends Activity {

	private Context context;
	private TableLayout table;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elenco);
		context = this.getBaseContext();
		table = (TableLayout) findViewById(R.id.tab_elenco);
	}

	public void setTitolo(String titolo) {
		TextView tv = (TextView) findViewById(R.id.titoloElenco);
		tv.setText(titolo);
	}

	/**
	 * Reads from the cursor's current position until it is past the last row, so the caller must
	 * position it first, usually with moveToFirst. An empty cursor adds no rows. The boolean is
	 * not read here.
	 */
	public void riempiElenco(Cursor c, boolean detta) {
		while (!c.isAfterLast()) {
			TableRow row = new TableRow(context);
			row.setOnClickListener(new View.OnClickListener() {
				// The call goes through the activity, so a subclass that overrides dettaglio
				// receives the tapped row.
				public void onClick(View v) {dettaglio(v);}
			});
			setParams(row, c);
			row.setBackgroundResource(R.drawable.select_elenco_fierami);
			table.addView(row);

			ImageView icona = new ImageView(context);
			icona.setPadding(0, 18, 0, 0);
			icona.setImageResource(getIconId(c));
			row.addView(icona);

			TextView testo = new TextView(context);
			testo.setGravity(Gravity.CENTER_VERTICAL);

			testo.setText(c.getString(0));
			testo.setTextSize(16);
			testo.setTextColor(getResources().getColor(R.color.black));
			testo.setTypeface(Typeface.DEFAULT_BOLD);
			// Converts dp to pixels: at density 2.0 the height of 46 becomes 92 px, and the width
			// of 150 below becomes 300 px.
			int minimalHeight = Math.round(46 * context.getResources().getDisplayMetrics().density);
			testo.setMinHeight(minimalHeight);
			int txtWidth = Math.round(150 * context.getResources().getDisplayMetrics().density);
			testo.setWidth(txtWidth);
			row.addView(testo);

			ImageView icona2 = new ImageView(context);
			icona2.setPadding(0, 27, 0, 0);
			icona2.setImageResource(R.drawable.icona_freccia_elenco);
			row.addView(icona2);

			// separator row
			TableRow row2 = new TableRow(context);
			row2.setBackgroundDrawable(getResources().getDrawable(R.drawable.filetto_elenco));
			
			table.addView(row2);

			c.moveToNext();
		}
	}


	public void dettaglio(View v) {
		// This base version expects an untagged String set with setTag(Object); the subclasses
		// store keyed tags and override this method.
		String nome = (String) v.getTag();
		Log.d("FieraMi", nome);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_FIRST_USER reply is passed upward with its data and closes this screen;
		// any other result leaves it open.
		if (resultCode == Activity.RESULT_FIRST_USER) {
			setResult(Activity.RESULT_FIRST_USER, data);
			finish();
		}
	}

	public abstract void setParams(TableRow row, Cursor c);

	public abstract int getIconId(Cursor c);

}
