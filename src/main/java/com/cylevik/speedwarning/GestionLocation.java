/*
 * Turns raw GPS fixes into speed, speed-step and over-speed events for the app, and owns the
 * app-wide services around them. debut() starts ServiceGPS, a GPS-status thread and an ongoing
 * notification, and fin() undoes all three. Each fix passed to addLocation is converted to the
 * user's unit and pushed to every registered listener. In "auto" mode the step is picked once
 * acceleration has stayed steady. Alert start and end are signalled only on transitions, with
 * optional sound and vibration. Steps, unit and preferences are loaded lazily and shared through
 * this single Application instance.
 */
package com.cylevik.speedwarning;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class GestionLocation extends Application {

	/**
	 * Largest absolute acceleration still counted as steady driving.
	 */
	private float ACCSTABLE = 0.7f;
	/**
	 * Number of consecutive steady samples needed before the step is re-chosen.
	 */
	private int OKSTABLE = 6;
	private List<UneLocation> locations;
	private Set<Palier> paliers;
	private Palier palierEnCours;
	private Palier palierDefaut;
	/**
	 * Steady-sample counter. It is reset on any unsteady sample and after a step change.
	 */
	private long nbStable = 0;
	/**
	 * Alert state after the previous fix, so that listeners hear only changes: false to true is an
	 * alert start, true to false is an alert end.
	 */
	private boolean ancAlert = false;

	private List<GestionLocationListener> listGestionLocationListener; // l'ensemble des listener qui seront notifiés à chaque réception de la vitesse d'un point GPS

	private SharedPreferences prefs;
	private String uniteCourante;
	private Date dateLastLocation;
	private boolean statusGPS = false;
	private ThreadStatusGPS threadStatusGPS;
	/**
	 * Shared by debut() and fin() so that the same ongoing notification is posted and later
	 * cancelled.
	 */
	private int idNotifService = 1;

	// ressources
	private MediaPlayer mPlayer;
	private Vibrator vibrator;

	@Override
	public void onCreate() {
		super.onCreate();

		// Created here, so listeners can only be added after the Application has been created.
		this.listGestionLocationListener = new ArrayList<GestionLocationListener>();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void debut() {
		Intent iService = new Intent(this, ServiceGPS.class);
		startService(iService);
		// Cleared so that a stale fix from an earlier run is not taken as current.
		setDateLastLocation(null);
		// The thread reports GPS state through handlerStatusGPS, which forwards it to the
		// listeners and updates statusGPS.
		this.threadStatusGPS = new ThreadStatusGPS(this.handlerStatusGPS, this);
		this.threadStatusGPS.start();
		this.ancAlert = false;
		this.statusGPS = true;

		// notification
		creerNotification(this, this.idNotifService, getString(R.string.activemess), getString(R.string.app_name), getString(R.string.encoursexec),
				R.drawable.ic_stat_notif, System.currentTimeMillis(), Notification.FLAG_ONGOING_EVENT);

	}

	public void fin() {
		if (this.threadStatusGPS != null) {
			this.threadStatusGPS.fin();
		}
		Intent iService = new Intent(this, ServiceGPS.class);
		stopService(iService);
		annulerNotification(this, this.idNotifService);
	}

	public void addLocation(Location loc) {
		try {
			setDateLastLocation(new Date());
			// Each sample is paired with the previous one (null for the first), from which
			// UneLocation derives its acceleration.
			UneLocation uneLocation = new UneLocation(loc, getDerniereLocation());
			getLocations().add(uneLocation);
			float vitesse = loc.getSpeed(); // m/s
			float precision = loc.getAccuracy();
			// Below 2.8 m/s with accuracy of 10 m or worse, the reading is treated as a stop, not
			// slow movement. A test Location has accuracy 0, so its speeds are never zeroed.
			if (vitesse < 2.8 && precision >= 10f) { // marche à pied ou arrêt voiture
				vitesse = 0f;
			}
			// For example, 10 m/s gives 36 km/h, or about 22.4 MPH.
			vitesse = convertVitesse(vitesse);

			float acceleration = uneLocation.getAcceleration();

			float OKacceleration = Math.abs(acceleration);

			fireNewSpeedListener(vitesse); // notifier les listener du changement de vitesse

			boolean testPalier = true;

			if ((Boolean) getPreference("auto", false)) {
				if (OKacceleration < this.ACCSTABLE) { // donc acceleration stable
					this.nbStable++;
					if (this.nbStable >= this.OKSTABLE) { // elle est stable On cherche le palier correspondant à la vitesse
						Palier palierNouveau = getBonPalier(vitesse);
						// Fires only when a step is found and differs from the current one. If the
						// speed stays in the same step, nbStable keeps counting past OKSTABLE and
						// is re-checked on every later steady sample.
						if (palierNouveau != null && (getPalierEnCours() == null || (getPalierEnCours() != null && !getPalierEnCours().equals(palierNouveau)))) {
							// si le palier a changé : on prévient le listener
							setPalierEnCours(palierNouveau, true);
							this.nbStable = 0;
						}
					}
				} else {
					this.nbStable = 0;
					// Only when speeding up already pushes the speed past the current step's alert
					// limit is the step cleared and null announced. With no step, testerAlert is
					// false, so no alert follows.
					if (acceleration > 0) {
						if (testerAlert(vitesse, getPalierEnCours())) {
							setPalierEnCours(null, true);
						}
					}
				}
			}
			if (testPalier) {
				// Compares against the step as it stands after any change above, so a step chosen
				// or cleared on this fix counts at once.
				if (testerAlert(vitesse, getPalierEnCours())) {
					if (!this.ancAlert) {
						this.ancAlert = true;
						fireAlertListener(false);
					}
				} else {
					if (this.ancAlert) {
						this.ancAlert = false;
						fireAlertListener(true);
					}
				}
			}
		} catch (Exception ex) {
			// Any failure in processing one fix is logged and shown as a toast, and the next fix
			// is processed normally.
			gestionErreur(ex);
		}
	}

	private List<UneLocation> getLocations() {
		if (this.locations == null) {
			this.locations = new ArrayList<UneLocation>();
		}
		return this.locations;
	}

	private UneLocation getDerniereLocation() {
		return (getLocations().size() > 0 ? getLocations().get(getLocations().size() - 1) : null);
	}

	public void gestionErreur(Exception ex) {
		addLog(ex.toString(), true);
	}

	public void addLog(String s, boolean toast) {
		Log.i("Speed Warning", s);
		if (toast) {
			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		}
	}

	public void addToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	public SharedPreferences getPreferences() {
		if (this.prefs == null) {
			this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		return this.prefs;
	}

	public void addGestionLocationListener(GestionLocationListener listener) {
		this.listGestionLocationListener.add(listener);
	}

	public void removeGestionLocationListener(GestionLocationListener listener) {
		this.listGestionLocationListener.remove(listener);
	}

	/**
	 * returns null if not found
	 */
	private Palier getBonPalier(float vitesse) throws Exception {
		Palier ret = null;
		int i = getPaliers().size() - 1;
		boolean trouve = false;
		while (i >= 0 && !trouve) {
			Palier palier = (Palier) getPaliers().toArray()[i];
			if (vitesse >= palier.getMin() && vitesse < palier.getAlert()) {
				trouve = true;
			} else {
				i--;
			}
		}
		if (trouve) {
			ret = (Palier) getPaliers().toArray()[i];
		}
		return ret;
	}

	/**
	 * Strictly greater than the limit, and false whenever no step is set.
	 */
	private boolean testerAlert(float vitesse, Palier palier) {
		return (palier != null && vitesse > palier.getAlert());
	}

	public Palier getPalierEnCours() throws Exception {
		return this.palierEnCours;
	}

	public void setPalierEnCours(Palier palier, boolean fire) throws Exception {
		// Listeners are told before the field changes, so during the callback getPalierEnCours()
		// still returns the old step.
		if (fire) {
			fireNewPalierListener(palier);
		}
		this.palierEnCours = palier;
	}

	public Set<Palier> getPaliers() throws Exception {
		if (this.paliers == null) {
			// The empty set is stored before chargerPaliers runs, because chargerPaliers calls
			// getPaliers() again and would otherwise recurse without end.
			this.paliers = new TreeSet<Palier>();
			chargerPaliers(getUniteVitesseLocal());
		}
		return this.paliers;
	}

	private void chargerPaliers(final String unite) throws Exception {
		getPaliers().clear();
		// palier km/h par défaut
		if (unite.equals("km/h")) {
			getPaliers().add(new Palier(1, 30, 15, 5));
			getPaliers().add(new Palier(2, 50, 15, 5));
			getPaliers().add(new Palier(3, 70, 15, 5));
			getPaliers().add(new Palier(4, 90, 15, 5));
			getPaliers().add(new Palier(5, 110, 15, 5));
			getPaliers().add(new Palier(6, 130, 0, 5));
		} else {
			getPaliers().add(new Palier(1, 25, 5, 3));
			getPaliers().add(new Palier(2, 30, 5, 3));
			getPaliers().add(new Palier(3, 45, 5, 3));
			getPaliers().add(new Palier(4, 55, 5, 3));
			getPaliers().add(new Palier(5, 60, 5, 3));
			getPaliers().add(new Palier(6, 65, 5, 3));
			getPaliers().add(new Palier(7, 70, 5, 3));
			getPaliers().add(new Palier(8, 75, 5, 3));
			getPaliers().add(new Palier(9, 80, 0, 3));
		}

		// calcul des min
		Palier anc = null;
		// Each step's min is built from the step before it in the set's order, so the ranges
		// follow one another. The first step starts at 0.
		for (Palier palier : getPaliers()) {
			if (anc == null) {
				palier.setMin(0);
			} else {
				palier.setMin(anc.getVitesse() + anc.getSuivant());
			}
			anc = palier;
		}
		// palier par défaut
		setPalierDefaut((Palier) getPaliers().toArray()[3]);

		// Any change of table drops the current step and tells the listeners null.
		setPalierEnCours(null, true);
	}

	public Palier getPalierDefaut() throws Exception {
		// Loading the steps also sets the default to index 3. Index 0 is used only when no default
		// has been set.
		getPaliers();
		if (this.palierDefaut == null && getPaliers().size() > 0) {
			this.palierDefaut = (Palier) getPaliers().toArray()[0];
		}
		return this.palierDefaut;
	}

	public void setPalierDefaut(Palier palierDefaut) {
		this.palierDefaut = palierDefaut;
	}

	public Palier getPalier(int pos) throws Exception {
		// Returns null for a negative or too large position, not an exception.
		return (getPaliers().size() > pos && pos >= 0 ? (Palier) getPaliers().toArray()[pos] : null);
	}

	public float convertVitesse(float vitesse) {
		// Every unit other than "km/h" is treated as MPH.
		return (getUniteCourante().equals("km/h") ? convertMStoKH(vitesse) : convertMStoMPH(vitesse));
	}

	public float convertMStoMPH(float vitesse) {
		return (float) (convertMStoKH(vitesse) * 0.62138);// 0.621371192
	}

	public float convertMStoKH(float vitesse) {
		return (vitesse / 1000) * 3600;
	}

	public float convertKHtoMS(float vitesse) {
		return (1000 * vitesse) / 3600;
	}

	/**
	 * Both handlers are built while the Application initialises, so their messages run on the main
	 * thread, where listeners can touch views.
	 */
	final Handler handlerDebug = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			float vitesse = msg.getData().getFloat("vitesse");
			addLocationTest(vitesse);
		}
	};

	final Handler handlerStatusGPS = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean gpsOk = msg.getData().getBoolean("actif");
			fireStatusGPSListener(gpsOk);
		}
	};

	public void addLocationTest(float vitesse) { // vitesse en km/h
		Location loc = new Location("test");
		loc.setTime(new Date().getTime());
		// Input is km/h and is stored in m/s, so addLocation converts it back into the current
		// unit.
		loc.setSpeed(convertKHtoMS(vitesse));
		addLocation(loc);
	}

	/**
	 * Test run: speeds in km/h, one a second, climbing, steady for more than OKSTABLE samples,
	 * past a step's alert limit and back under it.
	 */
	public void lancerDebug() {
		// Values are km/h, separated by semicolons.
		new ThDebug(this.handlerDebug, "0;10;20;30;40;50;50;50;50;50;50;50;50;60;50;40;30;20;10;0").start();
	}

	public void changeUniteVitesse(final String unite) {
		try {
			// The unit is set before the steps are reloaded, so later speed conversions match the
			// new table. The new unit is not written to the preferences here.
			setUniteCourante(unite);
			chargerPaliers(unite);
			fireChangeUniteVitesseListener(unite);
		} catch (Exception ex) {
			gestionErreur(ex);
		}
	}

	public void setPreference(String cle, Object valeur) {
		SharedPreferences.Editor edit = getPreferences().edit();
		if (valeur instanceof Boolean) {
			edit.putBoolean(cle, (Boolean) valeur);
		} else if (valeur instanceof Integer) {
			edit.putInt(cle, (Integer) valeur);
		} else if (valeur instanceof String) {
			edit.putString(cle, (String) valeur);
		}
		// Values of any type other than Boolean, Integer or String are not stored, and commit()
		// writes them at once.
		edit.commit();
	}

	public Object getPreference(String cle, Object valeurDefaut) {
		// The default's type chooses which getter is used. A default of any other type gives null.
		Object ret = null;
		if (valeurDefaut instanceof Boolean) {
			ret = getPreferences().getBoolean(cle, (Boolean) valeurDefaut);
		} else if (valeurDefaut instanceof Integer) {
			ret = getPreferences().getInt(cle, (Integer) valeurDefaut);
		} else if (valeurDefaut instanceof String) {
			ret = getPreferences().getString(cle, (String) valeurDefaut);
		}
		return ret;
	}

	public String getUniteCourante() {
		if (this.uniteCourante == null) {
			this.uniteCourante = getUniteVitesseLocal();
		}
		return this.uniteCourante;
	}

	private String getUniteVitesseLocal() {
		String unite = (String) getPreference("uniteVitesse", "");

		if (unite.equals("")) {
			// First run only: English-language devices get MPH and all others get km/h, and the
			// choice is saved so that it stays fixed.
			if (Locale.getDefault().getLanguage().contains("en")) {// si l'appli n'est pas encore initialisée : unité suivant la langue
				unite = "MPH";
			} else {
				unite = "km/h";
			}
			setUniteCourante(unite);
			setPreference("uniteVitesse", unite);
		}
		return unite;
	}

	public void setUniteCourante(final String uc) {
		this.uniteCourante = uc;
	}

	public Date getDateLastLocation() {
		return dateLastLocation;
	}

	public void setDateLastLocation(Date dateLastLocation) {
		this.dateLastLocation = dateLastLocation;
	}

	public boolean isStatusGPS() {
		return statusGPS;
	}

	public void setStatusGPS(boolean statusGPS) {
		this.statusGPS = statusGPS;
	}

	protected void fireNewSpeedListener(float vitesse) {
		Iterator<GestionLocationListener> iter = this.listGestionLocationListener.iterator();
		while (iter.hasNext()) {
			iter.next().newSpeed(vitesse);
		}
	}

	protected void fireNewPalierListener(Palier palierNouveau) {
		Iterator<GestionLocationListener> iter = this.listGestionLocationListener.iterator();
		while (iter.hasNext()) {
			iter.next().newPalier(palierNouveau);
		}
	}

	protected void fireAlertListener(boolean alertEnd) {
		Iterator<GestionLocationListener> iter = this.listGestionLocationListener.iterator();
		while (iter.hasNext()) {
			iter.next().alert(alertEnd);
		}
		// The sound and vibration run after every listener has handled the alert.
		onAlert(alertEnd);
	}

	protected void fireChangeUniteVitesseListener(final String unite) {
		Iterator<GestionLocationListener> iter = this.listGestionLocationListener.iterator();
		while (iter.hasNext()) {
			iter.next().changeUniteVitesse(unite);
		}
	}

	protected void fireStatusGPSListener(final boolean gpsOk) {
		setStatusGPS(gpsOk);
		Iterator<GestionLocationListener> iter = this.listGestionLocationListener.iterator();
		while (iter.hasNext()) {
			iter.next().statusGPS(gpsOk);
		}
	}

	private void onAlert(boolean alertEnd) {
		try {
			if (alertEnd) {
				// Alert end: beepret and a single 500 ms buzz. The pattern is delay, then on/off
				// times in milliseconds.
				if ((Boolean) getPreference("alertes", false)) {
					jouerUnSon(R.raw.beepret);
				}
				if ((Boolean) getPreference("vibration", false)) {
					vibrer(new long[] { 0, 500 });
				}
			} else {
				// Alert start: beep and three 500 ms buzzes separated by short pauses.
				if ((Boolean) getPreference("alertes", false)) {
					jouerUnSon(R.raw.beep);
				}
				if ((Boolean) getPreference("vibration", false)) {
					vibrer(new long[] { 0, 500, 50, 500, 150, 500 });
				}
			}
		} catch (Exception ex) {
			gestionErreur(ex);
		}
	}

	private MediaPlayer getMediaPlayer(int ressource) {
		// Stops and releases any sound still playing before a new player is created, so only one
		// player is held at a time.
		if (this.mPlayer != null) {
			this.mPlayer.stop();
			this.mPlayer.release();
		}
		this.mPlayer = MediaPlayer.create(this, ressource);
		return this.mPlayer;
	}

	private void jouerUnSon(int resource) {
		if ((Boolean) getPreference("alertes", false)) {
			MediaPlayer mp = getMediaPlayer(resource);
			mp.start();
		}
	}

	public void creerNotification(Context context, Integer id, String event, String titre, String detail, int icone, long heure, int flag) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(icone).setContentTitle(titre).setContentText(detail);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// Tapping the notification brings MainActivity to the front without stacking another copy
		// on top of it.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = mBuilder.build();
		// The caller's flag is added to the built notification. debut() passes FLAG_ONGOING_EVENT,
		// so the user cannot swipe the notification away.
		notification.flags |= flag;
		mNotificationManager.notify(id.intValue(), notification);
	}

	private void annulerNotification(Context context, Integer id) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id.intValue());
	}

	private Vibrator getVibrator() {
		if (this.vibrator == null) {
			this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		return this.vibrator;
	}

	private void vibrer(long[] pattern) {
		// A repeat index of -1 plays the pattern once.
		getVibrator().vibrate(pattern, -1);
	}

}
