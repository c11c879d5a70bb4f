/*
 * Shows the balloon for one point of interest. It loads the name, extra info and coordinates from
 * V_POI for the ID extra, or the history's current id, and the balloon text from
 * dbModule.getFumetto. Menu choices and prev/next are not carried out here: each one puts its
 * request in a result bundle under "result", returns RESULT_OK and finishes, leaving the work to
 * the calling activity. prev and next move through the shared history in
 * FieraMilanoActivity.gc.hist.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Il Balloon che compare all'apertura della mappa
 * 
 */
public class DettaglioPunto extends Activity {
	private String id;
	private float coordx;
	private float coordy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dettaglio_punto);
		Bundle extras = getIntent().getExtras();
		id=extras.getString("ID");
		Log.i("FieraMi", "Activity DettaglioPunto lanciata con id="+id);
		// Without a valid id (none, "null" or empty), the current entry of the history is shown.
		if (id==null || id.equals("null") || id.isEmpty())
			id=FieraMilanoActivity.gc.hist.getActual();

		String[] colonne={"F_NOME","F_INFO","F_X","F_Y"};
		Cursor c = dbModule.accessibile.getDb().query("V_POI",
				colonne,
				"F_ID="+id+" and F_CID=?", new String[] {FieraMilanoActivity.gc.getCid()}, null, null, null, null);
		// Only the first matching row is read.
		c.moveToFirst();
		
		TextView testo = (TextView)findViewById(R.id.fumettone);
		String fumetto=dbModule.getFumetto(id);
		String info=c.getString(c.getColumnIndex("F_INFO"));
		Spanned html;
		// The info_aggiuntive label and the extra text are appended only when F_INFO has content.
		if (info != null && !info.isEmpty())
			html = Html.fromHtml(fumetto+getString(R.string.info_aggiuntive)+info);
		else
			html = Html.fromHtml(fumetto);
		
		testo.setText(html);
		
		TextView titolo = (TextView)findViewById(R.id.dp_titolo);
		titolo.setText(c.getString(c.getColumnIndex("F_NOME")));
		// The coordinates are kept so the mappa choice can return them.
		coordx=c.getFloat(c.getColumnIndex("F_X"));
		coordy=c.getFloat(c.getColumnIndex("F_Y"));
		
		c.close();
	}
	
	/**
	 * Usa il menu di mappaServizi nascondendo le voci testo e mostra/nascondi
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mappaservizi, menu);
	    // Reuses mappaServizi's menu; testo and mostra_nascondi have no case in
	    // onOptionsItemSelected, so they are hidden.
	    menu.findItem(R.id.testo).setVisible(false);
	    menu.findItem(R.id.mostra_nascondi).setVisible(false);
		return true;
	 }

	/**
	 * Forwardo la richiesta alla chiamante
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		switch (item.getItemId()) { 
		case R.id.ricerca:
		    bundle.putString("result", "ricerca");
		    break;

		case R.id.mappa:
			bundle.putString("result", "mappa");
			// The mappa choice carries the point's coordinates and id, so the caller can place it
			// on the map.
			bundle.putFloat(mappaServizi.X, coordx);
			bundle.putFloat(mappaServizi.Y, coordy);
			bundle.putString("ID", id);
			break;

		case R.id.qrcode:
			bundle.putString("result", "qrcode");
			bundle.putString("source", "testo");
			break;
			
		case R.id.segnala:
			bundle.putString("result", "segnala");
			bundle.putString("source", "testo");
			break;
			
		// Any other item goes to the superclass, and the balloon neither sets a result nor closes.
		default:
			return super.onOptionsItemSelected(item);
		}

		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}
	
	/**
	 * Mi prendo il prec e lo chiedo alla chiamante
	 * @param v
	 */
	public void prev(View v) {
		String ID=FieraMilanoActivity.gc.hist.getPrev();
		// When getPrev returns the id already shown, nothing happens and the balloon stays open.
		if (!ID.equals(id)) {
			// Reuses the launching intent as the result, so its original extras are returned with
			// ID and result replaced.
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("ID", ID);
			bundle.putString("result", "testo");
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Mi prendo il next e lo chiedo alla chiamante
	 * @param v
	 */
	public void next(View v) {
		String ID=FieraMilanoActivity.gc.hist.getNext();
		if (!ID.equals(id)) {
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("ID", ID);
			bundle.putString("result", "testo");
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
