/*
 * Checks each feature end to end under Robolectric. lancer grants fine location, sets km/h, builds
 * MainActivity and creates ServiceGPS, so fixes fed through the shadow LocationManager reach the
 * screen. fix runs the main looper at once, while attendre polls it for work done on other
 * threads. The application object is shared by the app and the tests, read and set through its
 * preferences, and fin is called on it after every test.
 */
package com.cylevik.speedwarning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** One test for each feature of the app, started as a phone starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final GestionLocation app = (GestionLocation) RuntimeEnvironment.getApplication();
	private MainActivity activity;

	@After
	public void arret() {
		this.app.fin();
	}

	/**
	 * setup takes the activity through create, start and resume. peekNextStartedService leaves the
	 * service intent queued, so a test can still take it with getNextStartedService. The service
	 * is only created, not given a start command.
	 */
	private MainActivity lancer() {
		shadowOf(this.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		this.app.setPreference("uniteVitesse", "km/h");
		this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robolectric.buildService(ServiceGPS.class, shadowOf(this.app).peekNextStartedService()).create();
		return this.activity;
	}

	/**
	 * Accuracy 5 and the current time make a usable fix; idling the main looper afterwards lets
	 * the views update before the test asserts.
	 */
	private void fix(float vitesse) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setSpeed(vitesse);
		loc.setAccuracy(5f);
		loc.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(loc);
		ShadowLooper.idleMainLooper();
	}

	private LocationManager locationManager() {
		return (LocationManager) this.app.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Polls up to 60 times, 50 ms apart (about 3 s), running the main looper each time; the last
	 * assert fails the test if the condition never held.
	 */
	private void attendre(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	private TextView vue(int id) {
		return this.activity.findViewById(id);
	}

	private Spinner spinner() {
		return this.activity.findViewById(R.id.spinnerPalier);
	}

	@Test
	public void launchShowsGpsSpeed() {
		lancer();
		fix(10f);

		// 10 m/s × 3.6 = 36 km/h.
		assertEquals("36", vue(R.id.txtVitesse).getText().toString());
		assertEquals("km/h", vue(R.id.txtUniteVitesse).getText().toString());
		// The launch count stored in preferences is 1 after a first launch.
		assertEquals(1, this.app.getPreference("nbLancement", 0));
	}

	@Test
	public void trackingStartsWhenPermissionIsGranted() {
		lancer();

		Intent service = shadowOf(this.app).getNextStartedService();
		assertEquals(ServiceGPS.class.getName(), service.getComponent().getClassName());
		// Exactly one GPS listener registered shows the service started tracking once.
		assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
		NotificationManager nm = (NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals(R.drawable.ic_stat_notif, notification.getSmallIcon().getResId());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent ouvre = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), ouvre.getComponent().getClassName());
	}

	@Test
	public void trackingStartsThroughThePermissionAnswer() {
		this.app.setPreference("uniteVitesse", "km/h");
		this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric denies permissions that were not granted, so no service starts before the
		// answer.
		assertEquals(null, shadowOf(this.app).getNextStartedService());

		// Answers the permission request as granted; the service must start from this answer
		// alone.
		this.activity.onRequestPermissionsResult(9712868, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(ServiceGPS.class.getName(), shadowOf(this.app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void gpsStatusShowsWaitingThenSpeed() throws Exception {
		lancer();
		View vitesse = this.activity.findViewById(R.id.layoutVitesse);
		View attente = this.activity.findViewById(R.id.layoutAttenteGPS);

		// Before any fix the waiting layout shows and the speed layout is gone.
		attendre(() -> attente.getVisibility() == View.VISIBLE && vitesse.getVisibility() == View.GONE);
		fix(10f);
		attendre(() -> vitesse.getVisibility() == View.VISIBLE && attente.getVisibility() == View.GONE);
	}

	@Test
	public void manualStepAlertsOverItsLimit() {
		// Keeps the shadow of every media player created, so the test can see which sound played
		// and in what state.
		List<ShadowMediaPlayer> sons = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sons.add(shadow));
		// Robolectric's media player shadow needs media info for each data source it is given,
		// here 200 ms long with no preparation delay.
		for (int son : new int[] { R.raw.beep, R.raw.beepret }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.cylevik.speedwarning/" + son),
					new ShadowMediaPlayer.MediaInfo(200, 0));
		}
		this.app.setPreference("alertes", true);
		this.app.setPreference("vibration", true);
		lancer();
		Vibrator vibrator = (Vibrator) this.app.getSystemService(Context.VIBRATOR_SERVICE);
		spinner().setSelection(2); // 50 km/h, alert above 55
		ShadowLooper.idleMainLooper();

		// 54 km/h is not above 55, so the text stays white and no sound is created.
		fix(15f); // 54 km/h
		assertEquals(Color.WHITE, vue(R.id.txtVitesse).getCurrentTextColor());
		assertTrue(sons.isEmpty());
		// 16 × 3.6 = 57.6 km/h, above 55: red text, the beep sound started, and a three-pulse
		// vibration.
		fix(16f); // 57.6 km/h
		assertEquals(0xffde0000, vue(R.id.txtVitesse).getCurrentTextColor());
		assertEquals(R.raw.beep, sons.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, sons.get(0).getState());
		assertArrayEquals(new long[] { 0, 500, 50, 500, 150, 500 }, shadowOf(vibrator).getPattern());

		// Back at 36 km/h the alert ends: white text, the second sound, and a single 500 ms pulse.
		fix(10f);
		assertEquals(Color.WHITE, vue(R.id.txtVitesse).getCurrentTextColor());
		assertEquals(R.raw.beepret, sons.get(1).getSourceResId());
		assertArrayEquals(new long[] { 0, 500 }, shadowOf(vibrator).getPattern());
	}

	@Test
	public void autoModePicksTheStepFromSteadySpeed() {
		lancer();
		// Turning auto on asks first; the positive button confirms it and disables the manual step
		// spinner.
		this.activity.findViewById(R.id.btAuto).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(spinner().isEnabled());

		// 13.9 × 3.6 ≈ 50.04 km/h; six steady fixes are enough for auto mode to choose the 50
		// step.
		for (int i = 0; i < 6; i++) {
			fix(13.9f); // 50 km/h
		}
		assertEquals("50", spinner().getSelectedItem());
	}

	@Test
	public void autoModeIsReappliedAndCanBeCancelled() {
		// Auto mode stored before launch is applied again at start, so the spinner starts
		// disabled.
		this.app.setPreference("auto", true);
		lancer();
		View auto = this.activity.findViewById(R.id.btAuto);
		assertFalse(spinner().isEnabled());

		// Clicking while auto is on turns it off without a dialog. The next click asks again, and
		// the negative button leaves the box unchecked and stores false.
		auto.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(spinner().isEnabled());
		auto.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(((CheckBox) auto).isChecked());
		assertEquals(false, this.app.getPreference("auto", true));
		assertTrue(spinner().isEnabled());
	}

	@Test
	public void settingsReachTheMainScreen() {
		lancer();
		// The settings screen writes to the same preferences, and the main screen follows without
		// a relaunch.
		ParametresActivity parametres = Robolectric.buildActivity(ParametresActivity.class).setup().get();

		((CheckBoxPreference) parametres.findPreference("alertes")).setChecked(true);
		((CheckBoxPreference) parametres.findPreference("vibration")).setChecked(true);
		((ListPreference) parametres.findPreference("uniteVitesse")).setValue("MPH");
		assertEquals(true, this.app.getPreference("alertes", false));
		assertEquals(true, this.app.getPreference("vibration", false));
		assertEquals("MPH", vue(R.id.txtUniteVitesse).getText().toString());
		// In MPH the step list has 10 entries, the last being 80.
		assertEquals(10, spinner().getAdapter().getCount());
		assertEquals("80", spinner().getAdapter().getItem(9));

		fix(10f);
		// 10 m/s is about 22.37 mph, shown to one decimal.
		assertEquals("22.4", vue(R.id.txtVitesse).getText().toString());
	}

	@Test
	public void menuOpensSettingsAndQuitStopsTracking() throws Exception {
		lancer();
		ShadowWindowManagerImpl fenetres = Shadow.extract(this.activity.getWindowManager());
		this.activity.findViewById(R.id.btMenu).performClick();
		assertEquals(2, fenetres.getViews().size()); // the options menu's panel

		shadowOf(this.activity).clickMenuItem(R.id.menu_settings);
		assertEquals(ParametresActivity.class.getName(), shadowOf(this.activity).getNextStartedActivity().getComponent().getClassName());

		// Quitting finishes the activity, stops the service and clears its notification.
		// ThreadStatusGPS ends on its own thread, so the test waits for it.
		shadowOf(this.activity).clickMenuItem(R.id.menu_quitter);
		assertTrue(this.activity.isFinishing());
		assertEquals(ServiceGPS.class.getName(), shadowOf(this.app).getNextStoppedService().getComponent().getClassName());
		NotificationManager nm = (NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		attendre(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ThreadStatusGPS));
	}

	@Test
	public void backAsksBeforeQuitting() {
		lancer();
		// Back is consumed (true) and only opens a dialog; the activity finishes only after the
		// negative button.
		assertTrue(this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(this.activity.isFinishing());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(this.activity.isFinishing());
	}

	@Test
	public void startDialogsOpenGpsSettingsAndStorePage() {
		// GPS turned off and a stored launch count of 2 make this launch show two dialogs. The
		// latest is the rating prompt, and the GPS one is first in the shown list.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		this.app.setPreference("nbLancement", 2);
		lancer();

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Accepting the rating prompt stores -1 as the launch count and opens the store page.
		assertEquals(-1, this.app.getPreference("nbLancement", 0));
		Intent store = shadowOf(this.activity).getNextStartedActivity();
		assertEquals("market://details?id=com.cylevik.speedwarning", store.getDataString());

		AlertDialog gps = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(this.activity).getNextStartedActivity().getAction());
	}

	@Test
	public void debugRunShowsTestSpeeds() throws Exception {
		lancer();
		this.activity.findViewById(R.id.btDebug).performClick();
		// The debug button feeds test speeds from another thread, so the test polls until 10 is
		// shown.
		attendre(() -> "10".equals(vue(R.id.txtVitesse).getText().toString()));
	}

	@Test
	public void firstUnitFollowsTheLocale() {
		// The JVM default locale is restored in finally so later tests keep it.
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.FRANCE);
			// lancer is not used, so the unit preference is not set beforehand and is chosen from
			// the French locale, then stored.
			this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals("km/h", vue(R.id.txtUniteVitesse).getText().toString());
			assertEquals("km/h", this.app.getPreference("uniteVitesse", ""));

			Locale.setDefault(Locale.US);
			this.app.setPreference("uniteVitesse", "");
			// Clearing both the stored and the current unit makes getUniteCourante choose again,
			// now from the US locale.
			this.app.setUniteCourante(null);
			assertEquals("MPH", this.app.getUniteCourante());
			assertEquals("MPH", this.app.getPreference("uniteVitesse", ""));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
