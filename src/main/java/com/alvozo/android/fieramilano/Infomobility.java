/*
 * Shows a map with traffic events, hidden webcam markers, parking and a driving route, and keeps
 * it in step with the shared refresh in FieraMilanoActivity.gc. onCreate starts the webcam
 * download. onResume checks Play Services and then calls setUpMapIfNeeded, which gets the map once
 * and posts setUpMap to place the camera and start the refresh. aggiornaEventi matches the drawn
 * events to each new list by id, and showTele applies the webcam flag. The menu toggles webcams
 * and parking or opens Percorsi, whose result becomes a directions request that DownloadRouteTask
 * decodes and draws. The map, events and webcam state sit in static fields that onDestroy resets.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Infomobility extends FragmentActivity implements
		GoogleMap.OnMarkerClickListener {
	
	final int RQS_GooglePlayServices = 1;
	
	/**
	 * Static so the static methods showTele, getZoomLevel and aggiornaEventi can reach it; it is
	 * null until setUpMapIfNeeded obtains it, without Play Services, and after onDestroy.
	 */
	private static GoogleMap mMap;

	/**
	 * Target of the camera, at zoom 11, when the webcam or parking menu item is chosen.
	 */
	private LatLng MilanoCentro  = new LatLng(45.464512, 9.166538);
	private LatLng FieraMilanoRho  = new LatLng(45.488822, 9.134977);
	/**
	 * Together with zoomMap, saved in onPause and reapplied by setUpMap, so a resumed map reopens
	 * where the user left it.
	 */
	private LatLng centerMap;
	private float zoomMap = 10;
	/**
	 * True when the route has one endpoint, either an empty arrival or an arrival equal to the
	 * departure; DownloadRouteTask then recentres the camera instead of drawing a line.
	 */
	protected boolean zoomma = false;
	
	// Handler per l'aggiornamento della mappa
	private Handler handler; 
	
	/**
	 * The parsed webcam list and one marker per entry, all created hidden and switched by
	 * showTele.
	 */
	private static JSONArray t_telecamere;
	private static ArrayList<Marker> t_telemarker;
	
	/**
	 * Flipped by the webcam menu item and applied to the markers by aggiornaEventi through
	 * showTele.
	 */
	private static boolean telecamere = false;
	
	/**
	 * Events currently drawn, each holding its marker and optional segments;
	 * CustomInfoWindowAdapter also searches it for marker icons.
	 */
	private static ArrayList<Elemento> localEventi;
	
	private static TrattaColorata tcPercorso=null;
	// La linea del percorso sulla mappa, tolta quando se ne disegna uno nuovo
	private Polyline lineaPercorso;
	
    private String partenza;
    private String arrivo;
    private boolean noautostrada;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		centerMap = FieraMilanoRho;

		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		handler = new Handler();		
		setContentView(R.layout.map);
		
		// The path ends with the language code from gc; DownloadWebcamsTask.onPostExecute receives
		// the result.
		String url = "http://www2.traffic-feed.example/ajax/mobile/appE015.php/telecamere/"+FieraMilanoActivity.gc.getLingua();
		DownloadWebcamsTask downloadTask = new DownloadWebcamsTask();
		downloadTask.execute(new String[] { "webcam", url, "" });

	}
	
	/**
	 * Does nothing before the webcam download has created t_telemarker.
	 */
	public static void showTele(boolean showHide) {
		
		// Markers start hidden, so webcams appear only after a call with true; aggiornaEventi
		// makes that call with the telecamere flag after each update.
		if (t_telemarker != null)
		for (Marker mark : t_telemarker)
			mark.setVisible(showHide);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume; when getErrorDialog returns null, nothing is shown and mMap
		// stays null, which the null checks elsewhere allow for.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if(resultCode==ConnectionResult.SUCCESS){
			setUpMapIfNeeded();
		}else{
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, RQS_GooglePlayServices);
			if(dialog != null)
				dialog.show();
		}
	}

    @Override
	protected void onPause(){
		super.onPause();
		// The refresh stays off while the activity is paused; setUpMap starts it again on the next
		// resume.
		FieraMilanoActivity.gc.stopRefresh();
		Log.i("FieraMi","Ho fermato il refresh periodico (2 min)");

		// Memorizzo il centro della mappa e il livello di zoom
		// per quando tornerò alla mappa (se c'è: senza Play Services non c'è)
		if (mMap != null) {
		centerMap = mMap.getCameraPosition().target;
		zoomMap = mMap.getCameraPosition().zoom;
		}

	}
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	if (mMap != null) mMap.clear();
    	mMap = null;
    	tcPercorso = null;
    	t_telecamere = null;
    	telecamere = false;
    	if (t_telemarker != null) t_telemarker.clear();
    	t_telemarker = null;
    	if (localEventi != null) localEventi.clear();
    	localEventi = null;
    	// Static fields outlive the activity, so they are reset here to let a new instance start
    	// clean; the lists are still null when the user leaves before the downloads finish.
    	System.gc();
    }

	/**
	 * Runs on every resume: the map and its listeners are set up only once, but setUpMap is posted
	 * each time, so the camera is restored and the refresh restarted.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		MapsInitializer.initialize(this);
		if (mMap == null) {
			Log.d("FieraMi","Nuova mappa di Google");
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				// The adapter replaces the whole info window; the click listener handles webcam
				// markers.
				mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
				mMap.setOnMarkerClickListener(this);
			}

		}
		// Impostazione della mappa eseguita tramite runnable nel thread GUI
		handler.post(setUpMap);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.map, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    // Request code 1 is the one onActivityResult handles to build the route.
	    case R.id.percorsi:
	        Log.i("FieraMi", "Hai scelto percorsi");
	       	Intent intent = new Intent(this, Percorsi.class);   
	        startActivityForResult(intent,1);
	        return true;
	    case R.id.trasporti:
	    	Log.i("FieraMi", "Hai scelto trasporti");
	    	Context context = getBaseContext();
	    	intent = new Intent(context, Trasporti.class);
			startActivity(intent);
	        return true;
	    case R.id.news:
	    	Log.i("FieraMi", "Hai scelto news");
	    	context = getBaseContext();
	    	intent = new Intent(context, Bulletin.class);
			startActivity(intent);
	        return true;
	    case R.id.telecamere:
	    	Log.i("FieraMi", "Hai scelto telecamere");
	    	// Only the flag changes here; markers change visibility when showTele next runs with
	    	// it, which aggiornaEventi does after each event update.
	    	telecamere = !telecamere;
			
			// moveCamera jumps to the centre first, then animateCamera animates the zoom to 11.
			CameraUpdate center =
					CameraUpdateFactory.newLatLng(MilanoCentro);
					CameraUpdate zoom =
					CameraUpdateFactory.zoomTo(11);
					if (mMap != null) {
					mMap.moveCamera(center);
					mMap.animateCamera(zoom);
					}
			
	    	FieraMilanoActivity.gc.stopRefresh();
	    	FieraMilanoActivity.gc.startRefresh();
	    	
	    	return true;
	    	
	    case R.id.parcheggi:
	    	Log.i("FieraMi", "Hai scelto parcheggi");
	    	 // gc.parcheggi toggles between 0 and 2, and any non-zero value goes back to 0; the
	    	 // camera moves only when parking is switched on.
	    	 if(FieraMilanoActivity.gc.parcheggi==0) {
	    		FieraMilanoActivity.gc.parcheggi=2;
	    		CameraUpdate center1 =
	    				CameraUpdateFactory.newLatLng(MilanoCentro);
	    				CameraUpdate zoom2 =
	    				CameraUpdateFactory.zoomTo(11);
	    				if (mMap != null) {
	    				mMap.moveCamera(center1);
	    				mMap.animateCamera(zoom2);
	    				}
	    	 }
	    	 else{
	    		 FieraMilanoActivity.gc.parcheggi=0;
	    	 }
	    	 FieraMilanoActivity.gc.stopRefresh();
		     FieraMilanoActivity.gc.startRefresh();
	    	 return true;
	    	 
	    
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

     public static float getZoomLevel() {
    	 
    	 // Returns 0 when no map exists.
    	 return mMap != null ? mMap.getCameraPosition().zoom : 0;
    	  
     }
     
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only RESULT_OK with request code 1 builds a route; a cancelled Percorsi leaves the current
      // route drawn.
      if (resultCode == Activity.RESULT_OK) {
    	  switch(requestCode){
    	  case 1:
    		  Log.i("FieraMi","Ora calcolo il percorso");
    		  partenza = data.getStringExtra(Percorsi.PARTENZA);
    		  arrivo = data.getStringExtra(Percorsi.ARRIVO);
    		  noautostrada = data.getBooleanExtra(Percorsi.NOAUTOSTRADA, false);
    		  try {
 	                // compose URL
 	                StringBuilder urlString = new StringBuilder();
 	                urlString.append("http://maps.google.com/maps?hl="+FieraMilanoActivity.gc.getLingua());
 	                // URLEncoder throws on a null address, and the catch below logs it without
 	                // starting a download.
 	                urlString.append("&saddr="+URLEncoder.encode(partenza,"utf-8"));//from
 	                // Example: partenza "Rho" and arrivo "" give daddr=Rho and zoomma true, so the
 	                // response is only used to recentre the camera.
 	                if(arrivo.length()==0){
 	                	arrivo = partenza;
 	                	zoomma = true;
 	                }
 	                else
 	                	zoomma = partenza.equals(arrivo);
 	                urlString.append("&daddr="+URLEncoder.encode(arrivo,"utf-8"));//to
 	                // Added only when the NOAUTOSTRADA extra is true.
 	                if(noautostrada)
 	                	urlString.append("&dirflg=h");  
 	                urlString.append("&ie=UTF8");
 	                // DownloadRouteTask reads the response as JSON, taking the points of the first
 	                // polylines entry.
 	                urlString.append("&output=dragdir");

 	                DownloadRouteTask downloadTask = new DownloadRouteTask();
 	                downloadTask.execute(new String[] { "direction", urlString.toString(), "" });

            } catch (Exception e) {
 	               Log.e("FieraMi", "Exception composing direction url ("+e.getMessage()+").");
            } 
     	  break;
    	  }
         
      }
     }
     
     /**
      * Linear search by id; any exception, such as a null list, gives false, so in aggiornaEventi
      * a null feed makes every local event count as missing and removes it.
      */
     private static boolean idExists(ArrayList<Elemento> eventi, int id){
    	 
    	 try{
    		 for(Elemento elem : eventi){
    			 if(elem.getId() == id)
    				 return true;
    		 }
    	 }catch(Exception e){
    		 
    	 }
    	 return false;
     }
     
     /**
      * Two passes: events whose id is no longer in the feed are removed from the map, then valid
      * feed events with new ids are drawn. Nothing happens while mMap is null.
      */
     public static void aggiornaEventi(ArrayList<Elemento> eventi){
     	// Svuoto la mappa dei vecchi eventi
    	 if(mMap != null){
    	 if(localEventi == null) localEventi = new ArrayList<Elemento>();
    	 int cancellati = 0;
     	Log.i("FieraMi","Svuoto gli eventi");
     	try{
     		// An explicit Iterator lets idx.remove() delete during the loop; a for-each loop would
     		// throw ConcurrentModificationException.
     		for(Iterator<Elemento> idx = localEventi.iterator(); idx.hasNext(); ){
     			Elemento elem = idx.next();
     			int id = elem.getId();
     			if(!idExists(eventi,id)){
		            // Segments leave gc.tratte and the map before the marker goes, so no line
		            // stays behind for a removed event.
		            if(elem.hasTratta()){
		            	FieraMilanoActivity.gc.tratte.remove(elem.getTratta().tratta);
		            	FieraMilanoActivity.gc.tratte.remove(elem.getTratta().bianca);
		                elem.delTratta();
		            }
		            elem.delMarker();
		            idx.remove();
		            cancellati++;
     			}
     		}
     	}catch(Exception e){
     		Log.w("FieraMi","Eventi locali vuoti");
     	}
     	// Aggiorno la mappa con i nuovi eventi
     	int nuovi = 0;
     	Log.i("FieraMi","Aggiorno gli eventi");
     	try{
     		for(Elemento elem : eventi){
     			int id = elem.getId();
     			// Invalid events are neither drawn nor stored; an id already drawn keeps its
     			// current marker and segments.
     			if(elem.isValid()){
     				if(!idExists(localEventi,id)){
     					if(elem.hasTratta()){
     						elem.setTratta(	mMap.addPolyline(elem.getTratta().bianca), 
     										mMap.addPolyline(elem.getTratta().tratta));
     					}

              			// A marker failure is caught here, so the event is still counted and
              			// stored, just without a marker.
              			try{
              				Marker mMark = mMap.addMarker(new MarkerOptions()
              											.position(elem.getCoord())
              											.title(elem.getTitle())
              											.snippet(elem.getSnippet().toString())
              											.icon(BitmapDescriptorFactory.fromResource(elem.getIconId())));
              				elem.setMarker(mMark);
              				
              			}catch(Exception e){
              				Log.e("FieraMi","Errore creando il marker per "+elem.getTitle());
              			}
          				nuovi++;
          				localEventi.add(elem);
     				}
     			}
     		}
     	}catch(Exception e){
     		Log.w("FieraMi","Eventi arrivati vuoti");
     	}
     		
     		// localEventi now holds the elements still in the feed, with their markers and
     		// segments, and the new ones just drawn; the feed's copies of shown events are dropped.
         	Log.i("FieraMi","Eventi: ne ho cancellato "+cancellati+ " e inserito "+ nuovi);
         	showTele(telecamere);
         	
    	 }
     }
     
 	@Override
 	public boolean onMarkerClick(final Marker marker) {
 		boolean telecam = false;
 		String temp = marker.getSnippet();
 		try{
 	 		// Webcam markers carry their numeric ID as snippet, so a snippet that parses as an int
 	 		// opens Telecamera with it under "TELECAMERA". True consumes the click; any other or
 	 		// null snippet throws in parseInt and returns false, leaving the map to open the info
 	 		// window.
 	 		Integer.parseInt(temp);
 	 		Bundle bundle = new Bundle();
 	        bundle.putString("TELECAMERA", temp);
 	        Intent intent = new Intent(this.getBaseContext(), Telecamera.class);
 	        intent.putExtras(bundle);
 	        startActivity(intent);
 	        telecam = true;
 		}catch(Exception e){
 			
 		}
 		return telecam;
 	}
 	
	/**
	 * Inflates one bubble view and fills it again for each marker shown.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		
		private final View mFumetto = 
				getLayoutInflater().inflate(R.layout.fumetto, null);

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mFumetto);
			return mFumetto;
		}

		@Override
		public View getInfoContents(Marker marker) {

			return null;
		}

		private void render(Marker marker, View view) {
			// Use the equals() method on a Marker to check for equals.  Do not use ==.
			Drawable left = null;
			
			// Markers not in localEventi, such as webcam and parking markers, leave left null and
			// show no event icon.
			for(Elemento elem : localEventi){				
				if (marker.equals(elem.mMark)) {
					left = getResources().getDrawable(elem.getIconId());
					break;
				}				
			}
			
			TextView title1Text = ((TextView) view.findViewById(R.id.fumettoTitolo1));
			TextView title2Text = ((TextView) view.findViewById(R.id.fumettoTitolo2));
			
			// Titles must hold a newline: with a single part, titolo[1] throws, because it sits
			// outside the try below.
			String[] titolo = marker.getTitle().split("\n"); 
			title1Text.setText(Html.fromHtml(titolo[0]));
			ImageView img = (ImageView)view.findViewById(R.id.fumettoIcona);
			// Parking titles in either language get the fixed icon on a white background.
			if(titolo[0].equals("PARCHEGGI-ATM") || titolo[0].equals("ATM-PARKING")){
				img.setImageResource(R.drawable.atm);
				img.setBackgroundColor(getResources().getColor(R.color.white));
			}
			else
				img.setImageDrawable(left);
			title2Text.setText(Html.fromHtml(titolo[1]));
			
			// Up to three snippet lines fill three fields; missing ones are blanked so text from a
			// previous marker does not stay in the reused view, and lines after the third are
			// ignored.
			String[] testo = marker.getSnippet().split("\n");
			try{
				String temp;
				if(testo.length>=1)
					temp = Html.fromHtml(testo[0]).toString();
				else
					temp ="";
				((TextView) view.findViewById(R.id.fumettoContenuto1)).setText(temp);
				if(testo.length>=2)
					temp = Html.fromHtml(testo[1]).toString();
				else
					temp = "";
				((TextView) view.findViewById(R.id.fumettoContenuto2)).setText(temp);
				if(testo.length>=3)
					temp = Html.fromHtml(testo[2]).toString();
				else
					temp = "";
				((TextView) view.findViewById(R.id.fumettoContenuto3)).setText(temp);
			}catch(Exception e){}

		}
	}
	
  	/**
  	 * Posted through handler to run on the GUI thread; it assumes mMap is non-null, restores the
  	 * saved centre and zoom with tilt and bearing 0, and disables rotation.
  	 */
  	private Runnable setUpMap = new Runnable() {
 		public void run() {
 		Log.i("FieraMi","Setup mappa di Google");
 	      mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
 	      		new CameraPosition(
 	      				centerMap, zoomMap, 0, 0)));
	      UiSettings mUiSettings = mMap.getUiSettings();
	      mUiSettings.setZoomGesturesEnabled(true);
	      mUiSettings.setScrollGesturesEnabled(true);
	      mUiSettings.setRotateGesturesEnabled(false);
 	      // Faccio partire il refresh dei dati
 	      Log.i("FieraMi","Faccio partire il refresh");
 	      FieraMilanoActivity.gc.startRefresh();
 		}
 	};	

 	private class DownloadWebcamsTask extends DownloadTask{
 		
 		@Override
 		protected void onPostExecute(String result) {
 			JSONObject json;
 			try {
 				json = new JSONObject(result);
 				t_telecamere = json.getJSONArray("TELECAMERE");
 				// On a parse failure the return below leaves the previous marker list as it was.
 				if(t_telemarker == null)
 					t_telemarker = new ArrayList<Marker>();
 				else
 					t_telemarker.clear();
 			}catch(Exception e){
 				Log.e("FieraMi", "Exception refreshing webcam (" + e.getMessage() + ").");
 				return;
 			}
 			
 			try {
 				if (t_telecamere.length() != 0) {
 					Marker mMark;
 					for (int i = 0; i < t_telecamere.length(); i++) {
 						JSONObject jObj = t_telecamere.getJSONObject(i);
 						// A comma decimal separator is accepted and a missing LAT or LON becomes
 						// 0.0; example "45,4645" parses as 45.4645 before widening to double.
 						LatLng coord = new LatLng(
 								Float.parseFloat(jObj.optString("LAT", "0.0").replace(',','.')),
 								Float.parseFloat(jObj.optString("LON", "0.0").replace(',','.')));
 						mMark = mMap.addMarker(new MarkerOptions()
 								.visible(false)
 											.position(coord)
 											.title(jObj.optString("DESCRIZIONE", ""))
 											.snippet(jObj.getString("ID"))
 											.icon(BitmapDescriptorFactory.fromResource(R.drawable.traffico_webcam)));
 						t_telemarker.add(mMark);
 					}
 				}
 			} catch (Exception e) {
 				Log.e("FieraMi", "Exception creating webcam markers (" + e.getMessage() + ").");
 			}
 			
 		}
 	}
 	
 	private class DownloadRouteTask extends DownloadTask{
 		
 		@Override
 		protected void onPostExecute(String result) {
 			JSONObject json;
 			// Stays "" when parsing fails, and decodePolyline("") returns an empty list: the zoom
 			// branch then does nothing and the other branch stores an empty route.
 			String encoded = "";
 			try {
 				json = new JSONObject(result);
 				encoded = json.getJSONArray("polylines").getJSONObject(0).getString("points");
 			}catch(Exception e){
 				Log.e("FieraMi", "Exception on percorso (" + e.getMessage() + ").");
 			}
 			// Without Play Services there is no map to draw on.
 			if (mMap == null) return;
 			
 			// When the route has one endpoint, the camera moves to the first decoded point at
 			// zoom 14, kept as the map centre too. No polyline is drawn.
 			if(zoomma){
 				ArrayList<LatLng> points = decodePolyline(encoded);
 				if(!points.isEmpty()){
	            	centerMap = points.get(0);
	            	zoomMap = 14;
	            	mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
	            			new CameraPosition(centerMap, zoomMap, 0, 0)));
 				}
 			}else{
 				// The route is stored under the key "percorso" in gc.tratte, so a new route
 				// replaces the previous one in that map, and its polyline replaces the previous
 				// one on the map.
 				tcPercorso = new TrattaColorata(decodePolyline(encoded),Color.parseColor("#8f6D73EC"), 6);
 				if(lineaPercorso != null)
 					lineaPercorso.remove();
 				lineaPercorso = mMap.addPolyline(tcPercorso.tratta);
 				FieraMilanoActivity.gc.tratte.put("percorso", tcPercorso);
 			}
 			
 		}
 		
 		/**
 		 * Each coordinate is a chain of 5-bit chunks, each character minus 63, low chunk first,
 		 * where 0x20 marks that another chunk follows. The values are deltas added to the running
 		 * lat and lng. Truncated input makes charAt throw, and the points decoded so far are
 		 * returned.
 		 */
 		private ArrayList<LatLng> decodePolyline(String encoded){
         	ArrayList<LatLng> poly = new ArrayList<LatLng>();
         	try{
         		int index = 0, len = encoded.length();
             	int lat = 0, lng = 0;

             	while (index < len) {
         	    	int b, shift = 0, result = 0;
         	    	
         	    	do {
             			b = encoded.charAt(index++) - 63;
             			result |= (b & 0x1f) << shift;
             			shift += 5;
         	    	} while (b >= 0x20);
         	    	//Se la codifica dei caratteri è minore di 32 (1 space) il ciclo termina
         	    	int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
         	    	lat += dlat;

         	    	shift = 0;
         	    	result = 0;
         	    	
         	    	do {
         	    		b = encoded.charAt(index++) - 63;
         	    		result |= (b & 0x1f) << shift;
         	    		shift += 5;
             		} while (b >= 0x20);
         	    	
         	    	int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
         	    	lng += dlng;

         	    	// Values are in units of 1e-5 degrees, so a sum of 4550000 becomes 45.5.
         	    	LatLng position = new LatLng(lat/1E5, lng/1E5);

         	    	poly.add(position);
             	}
         	}catch(Exception e){
         		Log.e("FieraMi", "/******/ Exception parsing json ("+e.getMessage()+").");
         	}
         	return poly;         	
         }
 	}
 	

 }
