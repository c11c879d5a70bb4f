package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * La maschera che riproduce il notiziario audio
 *
 */
public class Bulletin extends Activity implements Runnable {
	
	protected Context mContext;
	private MediaPlayer mPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    mContext = this.getBaseContext();
	    setContentView(R.layout.bulletin);
	    Thread thread = new Thread(this);
	    thread.start();
	}
	
	@Override
	protected void onResume() {
	   super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Releases the player when the screen goes, e.g. on rotation, so it does not play on.
	 */
	@Override
	protected void onDestroy() {
	    killMediaPlayer();
	    super.onDestroy();
	}
	
	/**
	 * Releases the player so audio does not keep playing after leaving.
	 */
	@Override
	public void onBackPressed() {
	    killMediaPlayer();
	    super.onBackPressed();
	}
	
	/**
	 * Returns "" when the request or the read fails; if execute throws, response stays null and
	 * the second block logs the resulting exception. The client is shut down at the end, which
	 * also closes a stream left open by a failed read.
	 */
	private String getHttp(int uri, String par) {
	    HttpResponse response = null;
	   	String url = getString(uri) + par;
		HttpClient client = new DefaultHttpClient();
		HttpGet dataNotiz = new HttpGet(url);
		try { 
			response = client.execute(dataNotiz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String json = "";
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader
				(new InputStreamReader(in));
			StringBuilder str = new StringBuilder ();
			String line = null;
			// Lines are joined without separators, which is fine for JSON.
			while((line = reader.readLine()) != null){
				str. append(line);
			}
			in.close();
			json = str.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getConnectionManager().shutdown();
		return json;
	}
	
	/**
	 * Richiede la posizione sul thread UI; le coordinate arrivano a
	 * locationResult
	 */
	public void run() {
		runOnUiThread(new Runnable() {
            public void run() {
				MyLocation myLocation = new MyLocation();
				myLocation.getLocation(mContext, locationResult);
            }
		});
	}
	
	/**
	 * Prendo le coordinate e chiamo il webservice
	 */
	MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
		@Override
		public void gotLocation(Location location){
			double lat = location.getLatitude();
	        double lon = location.getLongitude();

	        String provider=location.getProvider();
	        
	        Log.i("FieraMi", provider+" lat,long:"+lat+","+lon);
		     
	        String url=null;
	        String params;
	        // Latitude or longitude equal to 0.0 is taken as "no position", and the generic
	        // bulletin is used instead.
	        if (lat!=0.0 && lon!=0.0) {
	        	Log.i("FieraMi", "HttpGet: richiedo l'aggregatore");
	       		params="?output=mp3&tabella=VME_TR_MAPS_FIERA&lang="+(FieraMilanoActivity.gc.getLingua());
	       		// Locale.US forces a dot as the decimal separator, e.g. 45.519722, whatever the
	       		// device locale.
	       		params+=String.format(Locale.US, "&lat=%8.6f&lon=%8.6f",
	        			location.getLatitude(), location.getLongitude());
		        String cheScorre = getString(R.string.scorre);
		        Calendar now = Calendar.getInstance();
		        String ora = DateFormat.getTimeInstance().format(now.getTime());
				((TextView)findViewById(R.id.iltemposcorreinesorabile)).setText(cheScorre+" "+ora);
				((TextView)findViewById(R.id.iltemposcorreinesorabile)).setSelected(true);
	        	url = getString(R.string.uriagg)+params;
	        }
	        else {
	        	// qui devo andare a prendere il normale notiziario
	        	Log.i("FieraMi", "HttpGet: richiedo il notiziario (data)");
	        	// The date is asked on a worker thread, so the UI thread never waits for the network;
	        	// the reply is shown on the UI thread.
	        	new Thread(new Runnable() {
	        		public void run() {
	        			String myParams="?ask=dataora&lang="+(FieraMilanoActivity.gc.getLingua());
	        			final String newjson=getHttp(R.string.myUrl, myParams);
	        			runOnUiThread(new Runnable() {
	        				public void run() {
	        			try {
					        String cheScorre = getString(R.string.scorre);
	        				JSONArray data = new JSONArray(newjson);
	        				// The first element of the reply array is the bulletin's date, shown
	        				// after the "scorre" text.
	        				String myStrData=data.getString(0);
	        				cheScorre+=" "+myStrData;
	        				((TextView)findViewById(R.id.iltemposcorreinesorabile)).setText(cheScorre);
	        				((TextView)findViewById(R.id.iltemposcorreinesorabile)).setSelected(true);
	            		} catch (JSONException e) {
	            			e.printStackTrace();
	            		}
	        				}
	        			});
	        		}
	            }).start();
				String myUrl = getString(R.string.urinot);
				// The file name depends on the language, e.g. "notiziario_it.mp3".
				String media = "notiziario_"+(FieraMilanoActivity.gc.getLingua())+".mp3";
				url = myUrl+media;
	        }
	        askNews(url);
		}
	};
	
	/**
	 * Chiamo la URL indicata, sempre che non ci siano problemi, e la metto nel
	 * media player
	 */
	private void askNews(final String url) {
		runOnUiThread(new Runnable() {
	        public void run() {
	    		Log.i("FieraMi", "Suono il notiziario "+url);
	        	try {
	        		// Any earlier player is released first, so only one plays at a time.
	        		killMediaPlayer();

	        		mPlayer = new MediaPlayer();
	        		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        		mPlayer.setDataSource(url);
	        		// prepare() is synchronous and streams from the network on the UI thread.
	        		mPlayer.prepare();
	        		mPlayer.start();
	        		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        			public void onCompletion(MediaPlayer mp) {
	        			    killMediaPlayer();
	        			}

					});
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        		Toast. makeText(mContext, "non sono riuscito a recuperare il notiziario", Toast. LENGTH_SHORT ).show();
		    		killMediaPlayer();
	        	}
	        }
		});
	}
	
	/**
	 * Safe to call repeatedly; after release the field is null, so a second call does nothing.
	 */
	private void killMediaPlayer() {
	    if(mPlayer!=null) {
	        try {
	        	mPlayer.release();
	        	mPlayer = null;
	        	Log.i("FieraMi", "Ho rilasciato il player");
	        } catch(Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
}
