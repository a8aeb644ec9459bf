package com.cylevik.speedwarning;

import android.location.Location;

public class UneLocation {

	private Location location;
	private float acceleration;

	/**
	 * Constructeur
	 * 
	 * @param location
	 * @param ancLocation
	 */
	public UneLocation(Location location, UneLocation ancLocation) {
		this.location = location;
		// The first location has no predecessor, so its acceleration is 0.
		if (ancLocation == null) {
			setAcceleration(0);
		} else
			setAcceleration(calculAcceleration(ancLocation.getLocation(),
					location));
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public float getAcceleration() {
		return acceleration;
	}

	public void setAcceleration(float acceleration) {
		this.acceleration = acceleration;
	}

	/**
	 * Calcul de l'acceleration
	 * 
	 * @param locationA
	 * @param locationB
	 * @return l'acceleration entre les deux positions, 0 si l'écart de temps
	 *         est inférieur à une seconde
	 */
	public float calculAcceleration(Location locationA, Location locationB) {
		float a = 0;
		float vitesseA = locationA.getSpeed();
		float vitesseB = locationB.getSpeed();
		long dateA = locationA.getTime();
		long dateB = locationB.getTime();
		float accelVitesse = vitesseB - vitesseA;
		// Integer division truncates the interval to whole seconds. For example, 999 ms gives 0,
		// so the result stays 0. The division below uses the exact interval.
		float accelTemps = (dateB - dateA) / 1000;
		if (accelTemps > 0) {
			// On calcule en mètre.seconde²
			a = accelVitesse / ((dateB - dateA) / 1000f);
		}
		return a;
	}

}
