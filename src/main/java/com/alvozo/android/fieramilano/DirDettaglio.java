/*
 * Shows the entries of one direttrice. onCreate puts the DESCR extra in the header and downloads
 * /ferrovie/direttrici/<ID> from appE015. onPostExecute then adds one dettdir row per DIRETTRICI
 * element, showing its ORA and INFO texts.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirDettaglio extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dir_dettaglio);

		String id = getIntent().getStringExtra("ID");
		String descr = getIntent().getStringExtra("DESCR");
		TextView tw=(TextView)findViewById(R.id.direttr);
		tw.setText(descr);

		// The ID extra goes into the path as given: ID 3 requests .../ferrovie/direttrici/3.
		new DownloadFilesTask().execute("ferrovie/direttrici",
				this.getString(R.string.appE015)+
				"/ferrovie/direttrici/"+id,
				"{\"ORA\":\"KO\"}");
	}

	private class DownloadFilesTask extends DownloadTask {
		protected void onPostExecute(String json) {
			try{
				new JSONObject(json);
				LayoutInflater inflater = (LayoutInflater) getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
				// A reply without DIRETTRICI, or an element lacking ORA or INFO, throws. The catch
				// below logs it, and the rows added before it stay.
				JSONArray stazioni = new JSONObject(json).getJSONArray("DIRETTRICI");
				TableLayout tabella = (TableLayout)findViewById(R.id.dettaglio_info);
				for (int i = 0; i < stazioni.length(); i++) {
					View info = inflater.inflate(R.layout.dettdir, null);
					TextView testo1 = (TextView)info.findViewById(R.id.dirdataora);
					TextView testo2 = (TextView)info.findViewById(R.id.dirinfo);
					testo1.setText(stazioni.getJSONObject(i).getString("ORA"));
					testo2.setText(stazioni.getJSONObject(i).getString("INFO"));
					tabella.addView(info);
				}
			}
			catch (Exception e){
				Log.e("FieraMi", "Exception inflating dettaglio direttrici " +
							"("+e.getMessage()+")."); 
			}
		}
	}
}
