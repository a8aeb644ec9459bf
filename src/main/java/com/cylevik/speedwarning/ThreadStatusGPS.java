/*
 * Polling thread that checks once a second how old GestionLocation's last fix is and tells a
 * Handler, via a Bundle boolean "actif", when the GPS status should change; it sends only when the
 * computed state differs from isStatusGPS. Calling fin() ends the loop after the current sleep.
 */
package com.cylevik.speedwarning;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Date;

public class ThreadStatusGPS extends Thread {
	private volatile boolean fin = false;
	private Handler handler;
	private GestionLocation gestionLocation;

	public ThreadStatusGPS(Handler handler, GestionLocation gestionLocation) {
		super();
		fin = false;
		this.handler = handler;
		this.gestionLocation = gestionLocation;
	}

	@Override
	public void run() {
		while (!fin) {
			Date dateLastLocation = gestionLocation.getDateLastLocation();
			if (dateLastLocation == null) {
				if (gestionLocation.isStatusGPS()) {
					envoiStatus(false);
				}
			} else {
				// On calcul l'écart en le temps entre maintenant et la dernière
				// position GPS
				long ecart = (new Date()).getTime() - dateLastLocation.getTime();
				// A fix 2000 ms or older counts as lost; for example, 2500 ms sends false if the
				// status is still true.
				if (ecart >= 2000) {
					if (gestionLocation.isStatusGPS()) {
						envoiStatus(false);
					}
				} else {
					if (!gestionLocation.isStatusGPS()) {
						envoiStatus(true);
					}
				}
			}

			try {
				sleep(1000);
			} catch (Exception ex) {

			}
		}
	}

	private void envoiStatus(boolean actif) {
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putBoolean("actif", actif);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	public void fin() {
		this.fin = true;
	}

}
