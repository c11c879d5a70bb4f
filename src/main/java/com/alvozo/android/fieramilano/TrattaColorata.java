package com.alvozo.android.fieramilano;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

/* 
 * Classe che contiene le coordinate di una tratta a colori lette da un file KML
 * remoto. Quest'oggetto contiene i PolylineOptions necessari per 
 * disegnare la tratta su una mappa di Google Maps.
 */
public class TrattaColorata {

	public class CoordIterator implements Iterator<LatLng> {

		private Coords mCoords = null;
		private int count = 0;
		
		public CoordIterator(Coords c) {
			mCoords = c;
		}

		public boolean hasNext() {
			return (count < mCoords.coord.size());
		}

		public LatLng next() {
			// Nothing is reset between calls: calling next() after hasNext() returns false throws
			// IndexOutOfBoundsException from the list.
			return mCoords.coord.get(count++);
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Downloads and parses the KML as soon as it is built. If the download fails, the stack trace
	 * is printed and the constructor throws the IOException to its caller.
	 */
	public class Coords implements Iterable<LatLng> {

		private String mColor;
		private String mWidth;
		
		// Costruttore
		public Coords(String kmlUri) throws IOException {
		    try {
				parseXML(kmlUri);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}

		/**
		 * This field is set before the constructor body runs, so parseXML can add points to it.
		 */
		private ArrayList<LatLng> coord = new ArrayList<LatLng>();
		
		public String getColor(){
			return mColor;
		}
		
		public String getWidth(){
			return mWidth;
		}
		
		private void parseXML(String kmlUri) throws IOException {
	        InputStream in = downloadUrl(kmlUri);
	        
	        String kml;
	        
	        try {
	        	@SuppressWarnings("resource")
				Scanner s = new java.util.Scanner(in).useDelimiter("\\A"); 
	        	kml = s.hasNext() ? s.next() : ""; 
	        	
	        	// Splitting on the bare word and taking token 1 keeps the text between the opening
	        	// and closing tag. For example "<color>ff0000ff</color>" gives "ff0000ff" once the
	        	// ">" and "</" pieces are removed.
	        	String[] tokens1 = kml.split("color");
	        	mColor = tokens1.length > 1 ? tokens1[1].replace(">", "").replace("</", "") : "FF000000";

	        	String[] tokens2 = kml.split("width");
	        	mWidth = tokens2.length > 1 ? tokens2[1].replace(">", "").replace("</", "") : "4";

	        	String cl = "", polyl = "";
	        	
	        	String[] tokens3 = kml.split("coordinates");
	        	// Without a coordinates tag, "0,0" yields a single point at latitude 0, longitude
	        	// 0.
	        	polyl = tokens3.length > 1 ? tokens3[1].replace(">", "").replace("</", "") : "0,0";
	        	
	        	String[] tokens = polyl.split(" ");
	        	for (int i = 0; i < tokens.length; i++) {
	        		try {
	        			if (tokens[i].length() > 0) {
	        				cl = tokens[i];
							String[] c = cl.split(",");

			        		// KML lists points as lon,lat[,alt], so c[1] is latitude and c[0] is
			        		// longitude. A malformed token is logged and skipped, and the other
			        		// points are still added.
			        		coord.add(new LatLng(Float.parseFloat(c[1]), Float.parseFloat(c[0])));		        			
	        			}
					} catch (Exception e) {
						e.printStackTrace();
					}	        		
	        	}
	        	
	        } finally {
	            in.close();
	        }    
	    }
		
		private InputStream downloadUrl(String urlString) throws IOException {
	        URL url = new URL(urlString);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(10000 /* milliseconds */);
	        conn.setConnectTimeout(15000 /* milliseconds */);
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true);

	        conn.connect();
	        return conn.getInputStream();
	    }

		@Override
		public Iterator<LatLng> iterator() {
			return new CoordIterator(this);
		}
	}
	
	// Le coordinate della tratta a colori
	protected PolylineOptions tratta;
	// Le coordinate di eventuali tratte bianche (per un effetto migliore)
	protected PolylineOptions bianca;
	
	// Variabili di istanza private. La variabile kmlUri è indispensabile
	// occore indicare l'url al quale è presente il file xml
	private String mKmlUri;
	private String mColor;
	private String mWidth;
	
	// Converte un colore KML (formato aabbggrr) in un colore Android
	@SuppressLint("DefaultLocale")
	private int googleColor(String hexColor) {
		String trasco = "0123456789ABCDEF";
		int ind1, ind2, ind3, ind4;
		int alpha, rosso, verde, blu;
		
		hexColor = hexColor.toUpperCase();
		char[] ind = hexColor.toCharArray();
		
		ind1 = trasco.indexOf(ind[0]);
		ind2 = trasco.indexOf(ind[1]);
		ind3 = trasco.indexOf(ind[2]);
		ind4 = trasco.indexOf(ind[3]);
		
		alpha = (ind1 * 16) + ind2;
		blu = (ind3 * 16) + ind4;

		ind1 = trasco.indexOf(ind[4]);
		ind2 = trasco.indexOf(ind[5]);
		ind3 = trasco.indexOf(ind[6]);
		ind4 = trasco.indexOf(ind[7]);
		
		verde = (ind1 * 16) + ind2;
		rosso = (ind3 * 16) + ind4;
		
		return Color.argb(alpha, rosso, verde, blu);
	}
	
	private Iterable<LatLng> getCoordinates() throws IOException {
		// Color and width are copied here, so they are set before the constructor reads them.
		Coords c = new Coords(mKmlUri);
		mColor = c.getColor();
		mWidth = c.getWidth();
		return c;
	}
	
	// Il costruttore scarica il file KML e imposta i PolylineOptions
	// della tratta a colori e della tratta bianca sottostante.
	// Se il file KML non si scarica, lancia l'IOException al chiamante.
	public TrattaColorata(String kmlUri) throws IOException {
		mKmlUri = kmlUri;
		
		tratta = new PolylineOptions();
		tratta.addAll(getCoordinates());
		tratta.color(googleColor(mColor));
		tratta.width(Float.parseFloat(mWidth));
		
		bianca = new PolylineOptions();
		bianca.addAll(tratta.getPoints());
		bianca.color(Color.WHITE);
		// The white line is 4 pixels wider, so it shows as a border when drawn beneath the colored
		// line.
		bianca.width(Float.parseFloat(mWidth) + 4);
	}	
	
	// Costruisce la tratta a partire da coordinate, colore e spessore dati
	public TrattaColorata(ArrayList<LatLng> coordinate, int colore, float width){
		tratta = new PolylineOptions();
		tratta.addAll(coordinate);
		tratta.color(colore);
		tratta.width(width);		
	}
}
