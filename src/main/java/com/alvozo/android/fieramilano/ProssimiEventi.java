/*
 * Builds the event calendar as table rows at runtime from the cursor that
 * dbModule.calendario.fetchAll returns. onCreate walks the cursor once and hands each row to
 * riempiCalendario. That method compares the row's month and period with the previous row's, kept
 * in mese and data, and adds a month header or a period header only when one changes, then always
 * adds a tappable title row. Grouping therefore depends on rows with the same month and period
 * coming next to each other. Tapping a title row calls dettaglio, which opens DettaglioCalendario
 * filtered on that row's F_ID.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * 
 * Mostra il calendario dei prossimi eventi, raggruppati
 * per mese e per periodo. I dati sono prelevati dal
 * database interno.
 * 
 *
 */
public class ProssimiEventi extends Activity {

	private Context context;
	
	/**
	 * Month and period of the last row drawn; starting them empty makes the first row always get
	 * both headers.
	 */
	private String mese;
	private String data;
	/**
	 * True right after a month header, so the next period separator uses the black rule; it is
	 * cleared once that period header is drawn.
	 */
	private boolean primoDelMese;
	private TableLayout tabella;
	
	//onCreate Method.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		context = getBaseContext();
		setContentView(R.layout.calendario);

		tabella = (TableLayout) findViewById(R.id.calendario);

		mese = "";
		data = "";
		
		Cursor c = dbModule.calendario.fetchAll(dbModule.t_calendario,"ORDINE");

		primoDelMese = true;
		
			// On an empty cursor moveToFirst leaves isAfterLast true, so no rows are added and the
			// table stays empty.
			c.moveToFirst();
			while(!c.isAfterLast()) {

				riempiCalendario(c);
				c.moveToNext();

			}
		
		c.close();
				
	} // onCreate
	
	private ImageView pallino(int id, boolean inizio) {
		ImageView iv = new ImageView(context);
		iv.setImageResource(id);
		if (inizio)
			iv.setPadding(15, 15, 15, 5);
		else
			iv.setPadding(5, 15, 15, 15);
		return iv;
	}
	
	private TextView testo(Spanned s, int color, int style) {
		TextView testo = new TextView(context);
		testo.setText(s);
        testo.setTextColor(color);
        testo.setTypeface(Typeface.SANS_SERIF, style);
        return testo;
	}
	
	/**
	 * Separator row whose background is the given drawable tiled horizontally, so it stretches
	 * across the table width.
	 */
	private TableRow riga(int id) {
        TableRow row = new TableRow(context);
        final BitmapDrawable tileMe = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), id));
        tileMe.setTileModeX(Shader.TileMode.REPEAT);
        row.setBackgroundDrawable(tileMe);
		return row;
	}

	private void riempiCalendario(Cursor c) {
		
        String inizio = c.getString(c.getColumnIndex( "INIZIO"));
        String meseInizio = month(inizio);
        if (!meseInizio.equals(mese)) {
	        mese = meseInizio;
	        primoDelMese = true;
        	tabella.addView(riga(R.drawable.filetto_elenco_nero));
	        TableRow rowMese = new TableRow(context);
	        rowMese.addView(pallino(R.drawable.punto_trasparente, true));
	        TextView testo = testo(Html.fromHtml(mese.toUpperCase()), getResources().getColor(R.color.fieramilano), Typeface.BOLD);
	        testo.setGravity(Gravity.CENTER_HORIZONTAL);
	        rowMese.addView(testo);
	        tabella.addView(rowMese);
        }
        
        // Drops one leading zero and the year from the start date, so "05 marzo 2011"
        // becomes "5 marzo"; the end date keeps its year.
        String periodo = inizio.replaceAll("^0", "").toLowerCase().replaceAll(" \\d{4}$", "") + " - " + c.getString(c.getColumnIndex( "FINE")).replaceAll("^0", "").toLowerCase();
        if (!periodo.equals(data)) {
	        data = periodo;
	        tabella.addView(riga(primoDelMese ? R.drawable.filetto_elenco_nero : R.drawable.filetto_elenco));
	        TableRow rowData = new TableRow(context);
	        rowData.addView(pallino(R.drawable.punto_trasparente, true));
	        TextView testo = testo(Html.fromHtml(data), getResources().getColor(R.color.black), Typeface.BOLD);
	        testo.setPadding(0, 5, 0, 5);
	        rowData.addView(testo);
	        tabella.addView(rowData);
	        primoDelMese = false;
        }
        tabella.addView(riga(R.drawable.filetto_elenco));
        
        TableRow rowTitolo = new TableRow(context);
        rowTitolo.setBackgroundResource(R.drawable.select_elenco_fierami);
        // The row carries its F_ID as its tag, and dettaglio reads it back from the clicked view.
        rowTitolo.setTag(c.getString(c.getColumnIndex( "F_ID")));
        rowTitolo.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) { dettaglio(v); }
        });
        rowTitolo.addView(pallino(R.drawable.punto_fierami, true));
        TextView testo = testo(Html.fromHtml(c.getString(c.getColumnIndex( "TITOLO"))), Color.BLACK, Typeface.NORMAL);
        testo.setPadding(0, 10, 0, 10);
        rowTitolo.addView(testo);
        rowTitolo.addView(pallino(R.drawable.icona_freccia_elenco, false));
        tabella.addView(rowTitolo);
        
	} // riempiCalendario
	
	/**
	 * Returns the text from the first blank up to the second, leading blank included, so "05 marzo
	 * 2011" gives " marzo"; a date with fewer than two blanks makes substring throw.
	 */
	private String month(String dd) {
		int firstBlank = dd.indexOf(' ');
		int secondBlank = dd.indexOf(' ', firstBlank + 1);
		return dd.substring(firstBlank, secondBlank);
	}

	public void  dettaglio(View v) {

		String id = (String) v.getTag();

		Bundle bundle = new Bundle();
		// The tag is joined into a WHERE clause string handed to DettaglioCalendario.
		bundle.putString("WHERE", "F_ID=" + id);
		Intent intent = new Intent(this,DettaglioCalendario.class);
		intent.putExtras(bundle);
		startActivity(intent);

	} // dettaglio

} // Activity class
