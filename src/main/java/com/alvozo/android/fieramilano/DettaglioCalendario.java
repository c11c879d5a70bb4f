package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * I dettagli del calendario
 *
 */
public class DettaglioCalendario extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dettaglio_calendario);

		String where = getIntent().getStringExtra("WHERE");
		String[] colonne = {"*"};
		// Reads the first calendar row matching the WHERE extra; the code assumes fetch leaves the
		// cursor on that row.
		Cursor c = dbModule.calendario.fetch(
				dbModule.t_calendario, colonne, where);
		valorizza(R.id.dc_titolo, c, "TITOLO");
		valorizza(R.id.dc_sotto, c, "SOTTOTITOLO");
		valorizza(R.id.dc_descr, c, "DESCRIZIONE");
		// Drops a leading zero and the year from the start date, e.g. "05 Marzo 2011"
		// becomes "5 marzo"; the end date keeps its year.
		String data = c.getString(c.getColumnIndex("INIZIO")).replaceAll("^0", "")
		.toLowerCase().replaceAll(" \\d{4}$", "");
		data+=" - ";
		data+=c.getString(c.getColumnIndex("FINE")).replaceAll("^0", "")
		.toLowerCase();
		((TextView)findViewById(R.id.dc_data)).setText(data);
		valorizza(R.id.dc_fax, c, "F_FAX");
		valorizza(R.id.dc_frequenza, c, "FREQUENZA");
		valorizza(R.id.dc_ingresso, c, "TIPO_INGRESSO");
		valorizza(R.id.dc_mail, c, "F_MAILTO");
		valorizza(R.id.dc_organizzatore, c, "ORGANIZZATORE");
		valorizza(R.id.dc_telefono, c, "F_TEL");
		valorizza(R.id.dc_tipologia, c, "TIPOLOGIA");
		valorizza(R.id.dc_web, c, "F_SITOWEB");
		c.close();
	}
	
	/**
	 * Associo il valore della colonna al testo nel TextView
	 * 
	 * @param quale l'ID della TextView
	 * @param c il Cursor
	 * @param colonna la colonna
	 */
	private void valorizza(int quale, Cursor c, String colonna) {
		String valore = c.getString(c.getColumnIndex(colonna));
		// The text "null" stored in the database is shown as empty; a real SQL null would throw
		// here.
		if (valore.equals("null"))
			valore="";
	    TextView tv = (TextView)findViewById(quale);
	    // Values are HTML, so the tags are rendered.
	    tv.setText(Html.fromHtml(valore));
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
    	return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Se invocata con resultCode == RESULT_FIRST_USER questa activity si chiude
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A child returning RESULT_FIRST_USER closes this screen too, closing the whole chain.
        if (resultCode == RESULT_FIRST_USER) {
        	finish();
        }
	}

}
