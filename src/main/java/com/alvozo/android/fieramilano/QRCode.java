package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * Interroga il lettore di QR Code, facendosi restituire l'ID
 * della struttura se il link punta al percorso /fa con parametro qr
 * 
 */
public class QRCode extends Activity {

	private String provenienza;

	private static int MARKET = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode);

	    Intent i = getIntent();
	    Bundle extras = i.getExtras();
	    // getExtras() is null when the caller passed no extras, and this line then throws.
	    provenienza = extras.getString("source");

		try {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			startActivityForResult(intent, Dispatcher.QRCODE);
		} catch (Exception e) {
		    Log.w("FieraMi", "Non ho trovato un QR Decoder");
		}
		
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// A null intent means the scan was cancelled; nothing is returned and the activity stays
		// open.
		if (requestCode == Dispatcher.QRCODE && intent != null) {
            String content = intent.getStringExtra("SCAN_RESULT");
            String id = extractID(content); 
            Log.i("FieraMi", content);
    		final Intent data = new Intent();
    		Bundle bundle = new Bundle();
    		// The caller's "source" tag is echoed back so the caller can tell which request
    		// produced the result.
    		bundle.putString("result", provenienza);
    		bundle.putString("ID", id);
    		data.putExtras(bundle);
    		setResult(RESULT_OK,data);
    		finish();
		}

		// Back from the market page: try the scanner again.
		if (requestCode == MARKET) {
			try {
				Intent i = new Intent("com.google.zxing.client.android.SCAN");
				i.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(i, Dispatcher.QRCODE);
			} catch (Exception e) {
			    Log.w("FieraMi", "Non ho trovato un QR Decoder di nuovo");
			}
		}
		
	}

	public void accetta(View v) {

		Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		startActivityForResult(marketIntent, MARKET);

	}
	
	private String extractID(String url) {

		try {
			URL u = new URL(url);
			// Only links with this host and path /fa and a query qr=<code> are accepted; a single
			// split on "=" is used. Any other link gets the toast below.
			if (u.getHost().equals("www.exhibition.example") && u.getPath().equals("/fa") && u.getQuery() != null) {

				// Extract the parameters in the query
				String[] q = u.getQuery().split("=");
				if (q[0].equals("qr") && q.length > 1) {
		
					// Extract the ID from the QR Code
					String[] fields = new String[] { "F_ID" };
					String where = "(F_QRCODE=?) and (F_IDDISAB=" + FieraMilanoActivity.gc.getDisability() + 
						") and (F_CID=" + FieraMilanoActivity.gc.getCid() + ")";
					Cursor c = dbModule.accessibile.getDb().query("V_POI", fields, where, new String[] { q[1] }, null, null, null, null);
					
					// I found the QR Code, return the ID
					c.moveToFirst();
					if (!c.isAfterLast()) {
						String qid = c.getString(c.getColumnIndex("F_ID"));
						c.close();
						return qid;
					}
					c.close();
					
				}
			}
		} catch (MalformedURLException e) {
			// Invalid url, nothing to do
		}

		// Not a valid QR Code !
		Toast.makeText(getBaseContext(), R.string.nonfa, Toast.LENGTH_LONG).show();
		// Empty string signals no match; a toast has already been shown.
		return "";

	}

} // QRCode class
