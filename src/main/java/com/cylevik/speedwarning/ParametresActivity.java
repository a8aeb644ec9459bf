/*
 * Shows the preference screen from R.layout.parametres and keeps GestionLocation in step with the
 * "uniteVitesse" choice. It listens on the default SharedPreferences from onCreate until
 * onDestroy.
 */
package com.cylevik.speedwarning;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class ParametresActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.parametres);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		sp.registerOnSharedPreferenceChangeListener(this);
		// Runs once on open, so the summary shows the chosen entry and GestionLocation receives
		// the stored unit even when nothing changes.
		onSharedPreferenceChanged(sp, "uniteVitesse");
		
	}
	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Other keys are ignored. The summary gets the visible entry label, while GestionLocation
		// gets the stored value.
		if(key.equals("uniteVitesse")){
			ListPreference pref = (ListPreference) findPreference(key);
		    pref.setSummary(pref.getEntry());
		    getGestionLocation().changeUniteVitesse(pref.getValue());
		}
		
	}
	private GestionLocation getGestionLocation(){
    	return (GestionLocation)getApplicationContext();
    }
}
