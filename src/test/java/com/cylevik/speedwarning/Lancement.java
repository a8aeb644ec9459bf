/*
 * Runs the app under Robolectric the way a phone would: it grants fine location, builds
 * MainActivity, then creates and starts ServiceGPS from the intent the activity queued. Each speed
 * from the vitesses property becomes a GPS fix. After each fix it prints the shown speed, the
 * unit, the step and a RED mark. Native graphics mode lets the final draw of the window produce
 * real pixels, which are saved as a PNG.
 */
package com.cylevik.speedwarning;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a phone does. Run it with
 * mvn -q test -Dtest=Lancement -Dvitesses="10;20;25" (speeds in m/s, as a GPS reports them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lancement {

	@Test
	public void lancer() throws Exception {
		GestionLocation app = (GestionLocation) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric only records started services, so the service is built by hand from that
		// intent and given a start command.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(ServiceGPS.class, service).create().startCommand(0, 1);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		TextView vitesse = activity.findViewById(R.id.txtVitesse);
		TextView unite = activity.findViewById(R.id.txtUniteVitesse);
		Spinner palier = activity.findViewById(R.id.spinnerPalier);
		// Falls back to three speeds when the property is absent; an entry that is not a number
		// makes parseFloat throw.
		for (String v : System.getProperty("vitesses", "10;20;25").split(";")) {
			Location loc = new Location(LocationManager.GPS_PROVIDER);
			loc.setSpeed(Float.parseFloat(v));
			loc.setAccuracy(5f);
			loc.setTime(System.currentTimeMillis());
			shadowOf(manager).simulateLocation(loc);
			// The real sleep gives other threads time, and the main looper is then run one second
			// ahead so delayed main-thread work is done before the views are read.
			Thread.sleep(1000);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// RED is appended when the speed text color equals 0xffde0000, the same value
			// MainActivityTest expects above a step's limit.
			System.out.println(v + " m/s -> " + vitesse.getText() + " " + unite.getText() + ", step "
					+ palier.getSelectedItem() + (vitesse.getCurrentTextColor() == 0xffde0000 ? ", RED" : ""));
		}
		View ecran = activity.getWindow().getDecorView();
		// The decor view already has its size because setup ran layout.
		Bitmap image = Bitmap.createBitmap(ecran.getWidth(), ecran.getHeight(), Bitmap.Config.ARGB_8888);
		ecran.draw(new Canvas(image));
		try (FileOutputStream out = new FileOutputStream("target/ecran.png")) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/ecran.png");
		app.fin();
	}
}
