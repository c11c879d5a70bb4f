/*
 * Lists the how-to-reach-us menu entries under parent 2 for the current cid and disability
 * setting, and opens a longDescr screen for the tapped row. setParams stores each row's F_ID_MENU
 * as its tag, and dettaglio reads that tag back to build the child's where clause.
 */
package com.alvozo.android.fieramilano;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

public class ComeRaggiungerci extends elenco {
	private String cid;
	private String disab;
	public static String ID_LONG_STRING = "CONTENT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitolo(getString(R.string.comeraggiungerci));
		cid = FieraMilanoActivity.gc.getCid();
		disab = FieraMilanoActivity.gc.getDisability();
		String condizioni = "(F_ID_PADRE='2') and (F_CID="+cid
				+") and (F_IDDISAB="+disab+")";
		String[] come = {"F_TESTO", "F_ICONA","F_ID","F_ID_MENU"};
		Cursor cr = dbModule.getMenu(come, condizioni);
		riempiElenco(cr, true);
		cr.close();
	}
	
	public void setParams(TableRow row, Cursor c) {
		row.setTag(c.getString(c.getColumnIndex("F_ID_MENU")));	 
	}
	
	public int getIconId(Cursor c) {
		return R.drawable.punto_fierami;
	}
	
	public void dettaglio(View v) {
		String nome = (String) v.getTag();
        Bundle bundle = new Bundle();
        // For example, tag 15 gives (F_ID_PADRE=15) plus the same cid and disability filters, so
        // the child shows the entries under that menu item.
        bundle.putString(ID_LONG_STRING,
				"(F_ID_PADRE="+nome+") and (F_CID="+cid
				+") and (F_IDDISAB="+disab+")");
        Intent i = new Intent(this, longDescr.class);
        i.putExtras(bundle);
        startActivityForResult(i, 3);
	}

}
