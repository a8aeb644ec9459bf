package com.cylevik.speedwarning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private GestionLocation app() {
		return (GestionLocation) RuntimeEnvironment.getApplication();
	}

	@After
	public void arret() {
		app().fin();
	}

	@Test
	public void launchShowsGpsSpeed() {
		shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		app().setPreference("uniteVitesse", "km/h");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robolectric.buildService(ServiceGPS.class).create();

		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setSpeed(10f);
		loc.setAccuracy(5f);
		loc.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(loc);
		ShadowLooper.idleMainLooper();

		assertEquals("36", ((TextView) activity.findViewById(R.id.txtVitesse)).getText().toString());
		assertEquals("km/h", ((TextView) activity.findViewById(R.id.txtUniteVitesse)).getText().toString());
	}
}
