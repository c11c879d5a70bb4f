package com.alvozo.android.fieramilano;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Chiede la posizione ai provider attivi fra GPS e rete. La prima posizione che arriva va a
 * gotLocation una sola volta; se non ne arriva nessuna entro ATTESA ms si usa l'ultima nota più
 * recente; senza nessuna posizione (o nessun provider attivo) si passa una Location a 0,0.
 */
public class MyLocation {
	/**
	 * Milliseconds to wait for a live position before using the last known one. BulletinTest idles
	 * exactly 5 s to reach it.
	 */
	private static final long ATTESA = 5000;

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	private LocationManager lm;
	private LocationResult result;
	/**
	 * Lets consegna deliver only once, even if both providers and the timer all fire. It is never
	 * reset, so each instance serves a single request.
	 */
	private boolean fatto = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			consegna(location);
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		public void onProviderEnabled(String provider) {}
		public void onProviderDisabled(String provider) {}
	};

	/**
	 * Takes the newest last known position of the enabled providers by getTime. With none, it
	 * delivers a Location at 0,0.
	 */
	private final Runnable ultimaNota = new Runnable() {
		public void run() {
			Location migliore = null;
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				if (!lm.isProviderEnabled(provider)) continue;
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (migliore == null || l.getTime() > migliore.getTime())) migliore = l;
			}
			consegna(migliore != null ? migliore : new Location("none"));
		}
	};

	public boolean getLocation(Context context, LocationResult result) {
		this.result = result;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean rete = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// With no provider enabled, it delivers at once and returns false; no updates are
		// requested and no timer is posted.
		if (!gps && !rete) {
			consegna(new Location("none"));
			return false;
		}
		if (gps) lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		if (rete) lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
		handler.postDelayed(ultimaNota, ATTESA);
		return true;
	}

	/**
	 * Also cancels the timer and the updates, so late callbacks find fatto set and stop here.
	 */
	private void consegna(Location location) {
		if (fatto) return;
		fatto = true;
		handler.removeCallbacks(ultimaNota);
		lm.removeUpdates(listener);
		result.gotLocation(location);
	}
}
