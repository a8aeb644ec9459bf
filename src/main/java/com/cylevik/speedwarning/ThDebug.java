/*
 * Thread that replays a semicolon-separated list of speeds, sending one value per second to a
 * Handler as a Message whose Bundle holds the float under the key "vitesse".
 */
package com.cylevik.speedwarning;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class ThDebug extends Thread {

	private List<Float> vitesses;
	private Handler handler;

	public ThDebug(Handler handler, String liste) {
		super();
		this.handler = handler;
		// Entries that Float.valueOf cannot parse are skipped, so "10;x;20" yields [10.0, 20.0].
		for (String v : liste.split(";")) {
			try {
				getVitesses().add(Float.valueOf(v));
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void run() {
		for (Float v : getVitesses()) {
			envoiVitesse("vitesse", v);
			try {
				sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	private List<Float> getVitesses() {
		if (vitesses == null) {
			vitesses = new ArrayList<Float>();
		}
		return vitesses;
	}

	public void envoiVitesse(String nom, float v) {
		// Envoi message
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putFloat(nom, v);
		msg.setData(b);
		handler.sendMessage(msg);
	}

}
