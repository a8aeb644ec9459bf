/*
 * Tests the application's rules without an activity. Fixes go straight to addLocation, and a
 * listener collects the reported speeds in km/h. The cases cover auto step choice, slow inaccurate
 * fixes read as a stop, acceleration timing, and the debug speed list.
 */
package com.cylevik.speedwarning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The rules the features rest on: step look-up, stop filter, acceleration, debug speed list. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final GestionLocation app = (GestionLocation) RuntimeEnvironment.getApplication();
	private final List<Float> vitesses = new ArrayList<>();
	/**
	 * Fix time in ms. It only grows, across calls to palierApres too, so fixes stay one second
	 * apart.
	 */
	private long heure = 1000000;

	@Before
	public void ecoute() {
		// The km/h unit makes the collected speeds km/h, so 2 m/s arrives as 7.2.
		this.app.setPreference("uniteVitesse", "km/h");
		this.app.addGestionLocationListener(new GestionLocationListener() {
			public void newSpeed(float vitesse) {
				RulesTest.this.vitesses.add(vitesse);
			}

			public void newPalier(Palier palier) {
			}

			public void alert(boolean alertEnd) {
			}

			public void changeUniteVitesse(String unite) {
			}

			public void statusGPS(boolean gpsOk) {
			}
		});
	}

	private static Location location(float vitesse, float precision, long heure) {
		Location loc = new Location("gps");
		loc.setSpeed(vitesse);
		loc.setAccuracy(precision);
		loc.setTime(heure);
		return loc;
	}

	/** Seven fixes a second apart at one speed: the first breaks the steady run, six are steady. */
	private Palier palierApres(float kmh) throws Exception {
		for (int i = 0; i < 7; i++) {
			// convertKHtoMS turns the step speed into the m/s a fix carries.
			this.app.addLocation(location(this.app.convertKHtoMS(kmh), 5f, this.heure += 1000));
		}
		return this.app.getPalierEnCours();
	}

	@Test
	public void autoStepLookUpLeavesGapsAndTopUnmatched() throws Exception {
		this.app.setPreference("auto", true);
		assertNull(palierApres(40)); // between the 30 step's alert (35) and the 50 step's min (45)
		assertNull(palierApres(140)); // above the last alert (135)
		assertEquals(50, palierApres(45).getVitesse()); // min is inclusive
		assertEquals(30, palierApres(10).getVitesse()); // the first step starts at 0
	}

	@Test
	public void slowFixWithPoorAccuracyReadsAsStop() {
		this.app.addLocation(location(2f, 10f, this.heure));
		this.app.addLocation(location(2f, 5f, this.heure + 1000));
		this.app.addLocation(location(3f, 50f, this.heure + 2000));
		// A 2 m/s fix at accuracy 10 counts as a stop (0). The same speed at accuracy 5 gives 2 ×
		// 3.6 = 7.2 km/h, and 3 m/s passes even at accuracy 50 as 10.8.
		assertEquals(0f, this.vitesses.get(0), 0.001f);
		assertEquals(7.2f, this.vitesses.get(1), 0.001f);
		assertEquals(10.8f, this.vitesses.get(2), 0.001f);
	}

	@Test
	public void accelerationNeedsAWholeSecond() {
		UneLocation depart = new UneLocation(location(0f, 5f, 0), null);
		// With no previous fix the acceleration is 0.
		assertEquals(0f, depart.getAcceleration(), 0f);
		// Speed change over elapsed seconds, only once 1000 ms have passed: at 999 ms it stays 0,
		// at 1999 ms it is 4 / 1.999 ≈ 2.001 m/s², and at 2000 ms exactly 2.
		assertEquals(0f, new UneLocation(location(4f, 5f, 999), depart).getAcceleration(), 0f);
		assertEquals(2.001f, new UneLocation(location(4f, 5f, 1999), depart).getAcceleration(), 0.001f);
		assertEquals(2f, new UneLocation(location(4f, 5f, 2000), depart).getAcceleration(), 0f);
	}

	@Test
	public void debugListSkipsEntriesThatAreNotNumbers() {
		List<Float> recues = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				recues.add(msg.getData().getFloat("vitesse"));
			}
		};
		// run is called on the test thread, so its messages wait in the main looper until it is
		// idled; the x entry and the empty entry are skipped.
		new ThDebug(handler, "12.5;x;;30").run();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new Object[] { 12.5f, 30f }, recues.toArray());
	}
}
