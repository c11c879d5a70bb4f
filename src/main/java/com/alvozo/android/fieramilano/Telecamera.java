/*
 * Shows one camera. onCreate builds a request from the TELECAMERA extra and the two-letter
 * language preference and passes it to a DownloadTask subclass. Its onPostExecute decodes the
 * Base64 WEBCAM and LOGO fields into bitmaps and sets the DESCRIZIONE text. onDestroy releases
 * both bitmaps from their views.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * 
 * Mediante una chiamata a appE015, recupera l'immagine
 * (codificata in base64) corrispondente alla telecamera
 * selezionata, quindi la visualizza a video
 * 
 * 
 *
 */
public class Telecamera extends Activity {

	//onCreate Method.
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.telecamera);
        
        String telecamera = getIntent().getStringExtra("TELECAMERA");
        
        // Build the request string for appE015
        String api = "appE015.php/telecamere/" + getLingua() + "/" + telecamera;
    	new DownloadFilesTask().execute(new String[] {
    			"telecamere",
    			"http://www2.camera-feeds.example/ajax/mobile/" + api,
    			"{\"ORA\":\"KO\"}" });
    	
    }

	private String getLingua() {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);	
        String lingua = pref.getString("pref_lingua", "it_IT");
        // Keeps the first two characters of the locale preference, so the default "it_IT" becomes
        // "it"; a value shorter than two characters makes substring throw.
        return lingua.substring(0, 2).toLowerCase();
		
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		try {

			// Image of the telecamera itself
			((ImageView) findViewById(R.id.tele_webcam)).setImageDrawable(null);
	
			// Image of the logo of producer
			((ImageView) findViewById(R.id.tele_logo)).setImageDrawable(null);

		} catch (Exception e) {
			Log.e("FieraMi", "Exception on destroy telecamera (" + e.getMessage() + ").");
			e.printStackTrace();
		}

		// System.gc only suggests a collection to the runtime.
		System.gc(); // Garbage collector

	}
	
	private class DownloadFilesTask extends DownloadTask {

		protected void onPostExecute(String sJSON) {
			
			try {
			
				JSONObject jObj = new JSONObject(sJSON);
				byte[] decodedBytes;
				Bitmap decodedBitmap;
				
				// Render first image
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// A sample size of 2 decodes the webcam image at half width and half height, a
				// quarter of the pixels; the logo below is decoded at full size.
				bmOptions.inSampleSize = 2;
				// A missing field gives empty bytes, for which decodeByteArray returns null, so
				// the view is cleared.
				decodedBytes = Base64.decode(jObj.optString("WEBCAM", ""), Base64.DEFAULT);
				decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, bmOptions);
				((ImageView) findViewById(R.id.tele_webcam)).setImageBitmap(decodedBitmap);
				
				// Render second image
				decodedBytes = Base64.decode(jObj.optString("LOGO", "") , Base64.DEFAULT);
				decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
				((ImageView) findViewById(R.id.tele_logo)).setImageBitmap(decodedBitmap);
				
				// Description
				((TextView) findViewById(R.id.tele_descrizione)).setText(jObj.optString("DESCRIZIONE", ""));

			} catch (Exception e) {

				// Bad JSON or Base64 lands here; any image already set stays on screen.
				Log.e("FieraMi", "Exception rendering telecamera (" + e.getMessage() + ").");

			}

		} // onPostExecute
	
	} // DownloadFilesTask class
	
} // Activity class
