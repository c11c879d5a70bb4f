/*
 * Downloads the status of the metro lines in the app language and fills a table with it. onCreate
 * starts the download, and DownloadFilesTask.onPostExecute parses the LINEE array and adds a row
 * for each line, with its Base64 logo and name, followed by one row for each direction with its
 * state text and coloured icon.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Metropolitane extends Activity {

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.metropolitane);
		context = getBaseContext();
		
		String lingua = FieraMilanoActivity.gc.getLingua();

        // The base address comes from the appE015 string resource, with the language code from gc
        // at the end.
        String urlString = getString(R.string.appE015)+"/metropolitane/"+lingua;
        DownloadFilesTask downloadTask = new DownloadFilesTask();

  	    downloadTask.execute(new String[] { "metropolitane", urlString, "" });

	}
	
	/**
	 * Maps 1 to green, 2 and 4 to yellow, and 3 and 5 to red; any other value, including the
	 * default 0, stays green.
	 */
	private int getStatoIcon(int stato) {
		int icona = R.drawable.cerchioverde;
		switch (stato) {
		case 1:
			icona = R.drawable.cerchioverde;
			break;
		case 2:
			icona = R.drawable.cerchiogiallo;
			break;
		case 3:
			icona = R.drawable.cerchiorosso;
			break;
		case 4:
			icona = R.drawable.cerchiogiallo;
			break;
		case 5:
			icona = R.drawable.cerchiorosso;
			break;
		}
		return icona;
	}

	private String getStato(int stato) {
		// Looks up the string resource named "stato" plus the number; when none exists,
		// getIdentifier gives 0, getString throws, and onPostExecute's catch stops building the
		// table.
		int idTag = context.getResources().getIdentifier("stato" + stato,
				"string", context.getPackageName());
		return getString(idTag);
	}

	private class DownloadFilesTask extends DownloadTask {

		@Override
		protected void onPostExecute(String result) {
			JSONObject json = null;

			TableLayout tabella = (TableLayout) findViewById(R.id.metro_stato);
			try {
				json = new JSONObject(result);
				JSONArray jArr = json.getJSONArray("LINEE");

				String temp;
				LayoutInflater inflater = (LayoutInflater) getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject jLinea = jArr.getJSONObject(i);
					View linea = inflater.inflate(R.layout.metro_linea, null); 

					ImageView logo = (ImageView)linea.findViewById(R.id.metro_logo);
					temp = jLinea.optString("ICONALINEA", "");

					// Empty or undecodable image data makes decodeByteArray return null, which
					// leaves the logo blank; invalid Base64 throws, and the catch ends the loop.
					byte[] decodedBytes = Base64.decode(temp,Base64.DEFAULT);

					Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
					logo.setImageBitmap(decodedBitmap);
					
					TextView testo1 = (TextView)linea.findViewById(R.id.metro_nome);
					temp = jLinea.optString("NOMELINEA", "");
					testo1.setText(temp);
					tabella.addView(linea);

					// A line without DIRETTRICI throws here after its own row has already been
					// added.
					JSONArray jDir = jLinea.getJSONArray("DIRETTRICI");
					
					for (int j = 0; j < jDir.length(); j++) {
						View direttrice = inflater.inflate(R.layout.metro_direttrici, null); 

						TextView testo2 = (TextView)direttrice.findViewById(R.id.metro_dirnome);
						temp = "Verso: " + jDir.getJSONObject(j).optString("DIREZIONE", "");
						testo2.setText(temp);
						
						TextView testo3 = (TextView)direttrice.findViewById(R.id.metro_dirstato);
						// A missing STATO gives 0, which gets the default green icon.
						int stato = jDir.getJSONObject(j).optInt("STATO", 0);
						temp = getStato(stato);
						testo3.setText(temp);
						
						ImageView statoIcon = (ImageView)direttrice.findViewById(R.id.metro_dirstatoicon);
						statoIcon.setImageResource(getStatoIcon(stato));
						
						tabella.addView(direttrice);
					}
				}
					

			} catch (Exception e) {
				// Rows added before the exception stay in the table.
				Log.e("FieraMi", "Exception inflating metropolitane ("
						+ e.getMessage() + ").");
			}

		}
	}

}
