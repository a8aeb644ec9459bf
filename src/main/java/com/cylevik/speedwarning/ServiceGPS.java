/*
 * Bound Android service that, while it exists, feeds GPS updates to a ListenerGPS and logs its
 * start and stop through the application's GestionLocation; binding returns a MyBinder that hands
 * back the service instance.
 */
package com.cylevik.speedwarning;

import android.app.Service;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;

public class ServiceGPS extends Service {
	// Variables
	private LocationManager locGPS = null;
	private ListenerGPS listenerGPS = null;

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	@Override
	public void onCreate() {
		try {
			getGestionLocation().addLog("Démarrage du service", false);

			// On active la récupération des coordonnées
			locGPS = (LocationManager) getSystemService(LOCATION_SERVICE);

			// Register listener
			listenerGPS = new ListenerGPS(getApplicationContext());
			// Zero minimum time and zero minimum distance ask for every GPS fix the provider
			// delivers.
			locGPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					listenerGPS);
		} catch (Exception ex) {
			getGestionLocation().gestionErreur(ex);
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
	}

	private GestionLocation getGestionLocation() {
		// The cast requires the app's Application class to be GestionLocation; otherwise it throws
		// ClassCastException.
		return (GestionLocation) getApplicationContext();
	}

	@Override
	public void onDestroy() {
		try {
			getGestionLocation().addLog("Destruction du service", false);
			// Removes the listener instance registered in onCreate, so GPS updates stop when the
			// service is destroyed.
			locGPS.removeUpdates(listenerGPS);
			super.onDestroy();
		} catch (Exception ex) {
			getGestionLocation().gestionErreur(ex);
		}
	}

	public class MyBinder extends Binder {
		ServiceGPS getService() {
			return ServiceGPS.this;
		}
	}
}
