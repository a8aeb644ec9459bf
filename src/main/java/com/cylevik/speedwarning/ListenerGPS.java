package com.cylevik.speedwarning;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Registered by ServiceGPS for GPS fixes: each fix is handed to the GestionLocation application
 * object.
 */
public class ListenerGPS implements LocationListener {

	private Context context;

	public ListenerGPS(Context context) {
		this.context = context;
	}

	@Override
	public void onLocationChanged(Location location) {
		((GestionLocation) this.context).addLocation(location);
	}

	// Still abstract before API 30, where the system calls them.
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
