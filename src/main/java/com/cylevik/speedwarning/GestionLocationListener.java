/*
 * Callbacks from GestionLocation for speed, step, alert start or end, unit, and GPS status.
 */
package com.cylevik.speedwarning;

public interface GestionLocationListener {

	public void newSpeed(float vitesse);

	public void newPalier(Palier palier);

	public void alert(boolean alertEnd);

	public void changeUniteVitesse(final String unite);

	public void statusGPS(final boolean gpsOk);

}
