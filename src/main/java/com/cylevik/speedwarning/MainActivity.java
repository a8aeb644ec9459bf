/*
 * Runs the main speed screen: it shows the current speed, its unit and a spinner of palier speeds,
 * and updates them from events pushed by the application-wide GestionLocation object. Those events
 * arrive through a single cached listener, added in onCreate and removed in onDestroy. Location
 * updates start through GestionLocation.debut(), either at once when fine location is already
 * granted or from the permission callback. The auto checkbox, saved under the preference "auto",
 * chooses between picking a palier by hand and a locked spinner. A launch counter under
 * "nbLancement" drives a rating prompt, and the back key asks for confirmation before quitting.
 */
package com.cylevik.speedwarning;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;

public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener{

	private TextView txtVitesse;
	private TextView txtUniteVitesse;
	private ImageButton btMenu;
	private CheckBox btAuto;
	private Button btDebug;
	private Spinner spinnerPalier;
	/**
	 * Built once and kept as a dialog, unlike the three builders below, which create a new dialog
	 * on each show().
	 */
	private AlertDialog alertFermeture;
	private LinearLayout layoutVitesse;
	private LinearLayout layoutAttenteGPS;
	/**
	 * Launch count at which testerNombreLancement starts returning true and the rating prompt
	 * appears.
	 */
	private int NBLANCEMENTMAX = 3;
	private AlertDialog.Builder alertDialog;
	private AlertDialog.Builder noterDialog;
	private AlertDialog.Builder gpsDialog;
	/**
	 * Created lazily by getGestionLocationListener, so the same instance is both added and
	 * removed.
	 */
	private GestionLocationListener locationListener;
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult does not read it and
	 * matches on the permission name instead.
	 */
	private int TAG_CODE_PERMISSION_LOCATION = 9712868;
	private AdView mAdView;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        chargeDebug();
        // Hardware volume keys on this screen adjust the media stream.
        setVolumeControlStream (AudioManager.STREAM_MUSIC);
        // The lazy getters look views up on first use, so a callback arriving before the setup
        // below still finds its views.
        getGestionLocation().addGestionLocationListener(getGestionLocationListener());
        
        // The first call to getBtAuto also restores the checkbox from the "auto" preference. A
        // click passes justClik true, so checking the box shows the confirmation dialog instead of
        // switching at once.
        getBtAuto().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.this.toggleAuto(getBtAuto().isChecked(), true);
			}
		});
        getBtMenu().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.this.onOpenMenu();
			}
		});
        // Fills the spinner and unit label from the current unit before any speed arrives.
        setAdapterSpinner(getGestionLocation().getUniteCourante());
        onChangeUniteVitesse(getGestionLocation().getUniteCourante());
        LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // Only checks whether the GPS provider is switched on; the dialog offers to open the
        // location settings.
        if(!manager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
	        try {
				getGPSDialog().show();

	        } catch (Exception e) {
				getGestionLocation().gestionErreur(e);
			}
        }
        // testerNombreLancement also increments the stored count, so each onCreate counts as one
        // launch.
        if(testerNombreLancement()){
	        try {
				getNoterDialog().show();
	
	        } catch (Exception e) {
				getGestionLocation().gestionErreur(e);
			}
        }
        
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        // If the permission is already granted this starts location updates right away; otherwise
        // the start waits for onRequestPermissionsResult.
        checkPerm(Manifest.permission.ACCESS_FINE_LOCATION, TAG_CODE_PERMISSION_LOCATION);
        
    }
    

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Walks permissions and grantResults in parallel; only a granted ACCESS_FINE_LOCATION
        // starts GestionLocation, and a denial does nothing here.
        int len = permissions.length;
        for (int i=0; i < len; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale( permission );
                if( Manifest.permission.ACCESS_FINE_LOCATION.equals( permission ) ) {
                	getGestionLocation().debut();
                }
            }
        }
    }
    private void checkPerm(String perm, int tag_perm){
    	
    	// When not granted, the system asks the user and the answer comes back in
    	// onRequestPermissionsResult.
    	if (ActivityCompat.checkSelfPermission(this,perm)!= PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
            	String[] params = {perm};
                ActivityCompat.requestPermissions(this, params, tag_perm);
            } else {
            	String[] params = {perm};
                ActivityCompat.requestPermissions(this, params, tag_perm);
            }
        }
        else{
        	getGestionLocation().debut();
        }
    	
    }
    @Override
    public void onResume(){
        super.onResume();
        // The screen stays on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Re-applies the saved auto mode with justClik false, so coming back to the screen never
        // shows the confirmation dialog.
        toggleAuto((Boolean)getGestionLocation().getPreference("auto", false), false);
    }
    @Override
    public void onPause(){
        super.onPause();

    }
	@Override 
	public void onDestroy(){
		// Removes the same instance added in onCreate, so GestionLocation, the application object,
		// no longer holds this activity's listener.
		getGestionLocation().removeGestionLocationListener(getGestionLocationListener());
		super.onDestroy();
	}
    private void chargeDebug(){
    	getBtDebug().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getGestionLocation().lancerDebug();
				
			}
		});
    }
    
	
    /**
     * The application object must be a GestionLocation; the cast throws ClassCastException
     * otherwise.
     */
    private GestionLocation getGestionLocation(){
    	return (GestionLocation)getApplicationContext();
    }
    /**
     * The view getters below look their view up on the first call and cache it in the field.
     */
    private TextView getTxtVitesse(){
    	if(txtVitesse == null){
    		txtVitesse = findViewById(R.id.txtVitesse);
    	}
    	return txtVitesse;
    }
    private TextView getTxtUniteVitesse(){
    	if(txtUniteVitesse == null){
    		txtUniteVitesse = findViewById(R.id.txtUniteVitesse);
    	}
    	return txtUniteVitesse;
    }
    private ImageButton getBtMenu(){
    	if(btMenu == null){
    		btMenu = findViewById(R.id.btMenu);

    	}
    	return btMenu;
    }
	private CheckBox getBtAuto(){
    	if(btAuto == null){
    		btAuto = findViewById(R.id.btAuto);
    		// Restored only on the first lookup; after that the state changes only through clicks
    		// or the auto dialog.
    		btAuto.setChecked((Boolean)getGestionLocation().getPreference("auto", false));
    	}
    	return btAuto;
    }
    private Button getBtDebug(){
    	if(btDebug == null){
    		btDebug = findViewById(R.id.btDebug);
    	}
    	return btDebug;
    }
    private Spinner getSpinnerPalier(){
    	if(spinnerPalier == null){
    		spinnerPalier = findViewById(R.id.spinnerPalier);
    		// This activity becomes the selection listener, so onItemSelected runs for the user's
    		// picks and for the setSelection calls in onNewPalier.
    		spinnerPalier.setOnItemSelectedListener(this);
    	}
    	return spinnerPalier;
    }
    private LinearLayout getLayoutVitesse(){
    	if(layoutVitesse == null){
    		layoutVitesse = findViewById(R.id.layoutVitesse);
    	}
    	return layoutVitesse;
    }
    private LinearLayout getLayoutAttenteGPS(){
    	if(layoutAttenteGPS == null){
    		layoutAttenteGPS = findViewById(R.id.layoutAttenteGPS);
    	}
    	return layoutAttenteGPS;
    }
    /**
     * Spinner position 0 is a "-" entry and position i+1 holds palier i's speed; for example,
     * paliers at 50 and 90 give ["-", "50", "90"].
     */
    private void setAdapterSpinner(String unite){
    	try {
	    	String[] values = new String[getGestionLocation().getPaliers().size()+1];
	    	values[0] = "-";
	    	for(int i = 0;i<getGestionLocation().getPaliers().size();i++){
	    		Palier p = getGestionLocation().getPalier(i);
	    		values[i+1] = String.valueOf(p.getVitesse());
	    	}
	    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_panel, values);
	    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	getSpinnerPalier().setAdapter(adapter);
	    } catch (Exception ex) {
			getGestionLocation().gestionErreur(ex);
		}
    }
    private GestionLocationListener getGestionLocationListener(){
    	if(locationListener == null){
    		// Each callback only forwards to the matching private on... method of this activity.
    		locationListener = new GestionLocationListener() {
				
				@Override
				public void statusGPS(boolean actif) {
					MainActivity.this.onStatusGPS(actif);
				}
				
				@Override
				public void newSpeed(float speed) {
					MainActivity.this.onNewSpeed(speed);
				}
				
				@Override
				public void newPalier(Palier palier) {
					MainActivity.this.onNewPalier(palier);
				}
				
				@Override
				public void changeUniteVitesse(String unite) {
					MainActivity.this.onChangeUniteVitesse(unite);
				}
				
				@Override
				public void alert(boolean b) {
					MainActivity.this.onAlert(b);
				}
			};
    	}
    	return locationListener;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Returns true for the two handled items and defers to the superclass for any other.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                lancerParametres();
                break;
            case R.id.menu_quitter:
                quitter();
                break;
            default:
            	ret = super.onOptionsItemSelected(item);

        }
        return ret;
    }
    private void lancerParametres(){
        Intent intent = new Intent(this, ParametresActivity.class);
        startActivity(intent);
    }
    private void onNewSpeed(float v){
    	try {
			getTxtVitesse().setText(convertVitesse(v));
			getTxtVitesse().invalidate();
		} catch (Exception ex) {
			getGestionLocation().gestionErreur(ex);
		}
		

    }
    private void onNewPalier(Palier p){
    	try {
			if(p != null){
				// Selects the spinner position equal to the palier id; null selects the "-" entry
				// at position 0.
				getSpinnerPalier().setSelection(p.getId());
			}
			else {
				getSpinnerPalier().setSelection(0);
			}

        } catch (Exception ex) {
			getGestionLocation().gestionErreur(ex);
		}
    }
    private void onAlert(boolean good){
    	try {
			// good true shows the speed in white, false in opaque red.
			if(good){
				getTxtVitesse().setTextColor(Color.WHITE);
			}
			else{
				getTxtVitesse().setTextColor(0xffde0000);
			}

        } catch (Exception ex) {
			getGestionLocation().gestionErreur(ex);
		}
    }

	/**
	 * Pattern "#.#" keeps at most one decimal and drops a trailing zero: 88.46 gives "88.5" and
	 * 90.0 gives "90". The decimal separator follows the default locale.
	 */
	private String convertVitesse(float v){
    	DecimalFormat form = new DecimalFormat("#.#");
    	return form.format(v);
	}
    /**
     * cb is the new auto state, and justClik tells a user click apart from a restore in onResume.
     * The preference is saved before the user confirms the dialog; cancelling saves false again
     * through toggleAuto(false, false).
     */
    private void toggleAuto(boolean cb, boolean justClik){
    	try {
	    	getGestionLocation().setPreference("auto", cb);
			if(cb){
				if(justClik){
					messagePourAuto();
				}
				else{
					mettreEnAuto();
				}
			}
			else{
				// Leaving auto keeps the current palier, or the default one when none is set, and
				// unlocks the spinner for manual choice.
				Palier p = getGestionLocation().getPalierEnCours();
				if(p == null){
					p = getGestionLocation().getPalierDefaut();
				}
				getGestionLocation().setPalierEnCours(p, true);
				getSpinnerPalier().setEnabled(true);
			}    	

        } catch (Exception ex) {
			getGestionLocation().gestionErreur(ex);
		}

    }
    /**
     * Re-applies the current palier and locks the spinner while auto mode is on.
     */
    private void mettreEnAuto() throws Exception{
		getGestionLocation().setPalierEnCours( getGestionLocation().getPalierEnCours(),true);
		getSpinnerPalier().setEnabled(false);
    }
	private void messagePourAuto() throws Exception{
		
		getAlertDialog().show();
	}
	/**
	 * The builder is kept and reused, and each show() creates a fresh dialog from it. It cannot be
	 * cancelled, so the user must pick continue or cancel.
	 */
	private AlertDialog.Builder getAlertDialog() throws Exception{
		if(alertDialog == null){
			alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getString(R.string.titleAuto))
				   .setMessage(getString(R.string.messageAuto))
				   .setCancelable(false)
				   .setPositiveButton(getString(R.string.continuer), new DialogInterface.OnClickListener() {
				       public void onClick(final DialogInterface dialog, final int id) {
				    	   try {
					    	   MainActivity.this.mettreEnAuto();
						}
				    	catch (Exception e) {
				    	   MainActivity.this.getGestionLocation().gestionErreur(e);
						}
				       }
				   })
				   .setNegativeButton(getString(R.string.annuler), new DialogInterface.OnClickListener() {
				       public void onClick(final DialogInterface dialog, final int id) {
				    	   dialog.cancel();
				    	   // Unchecks the box and runs the manual path, which stores auto as false
				    	   // and re-enables the spinner.
				    	   MainActivity.this.getBtAuto().setChecked(false);
				    	   MainActivity.this.toggleAuto(false, false);
				       }
			   });
		}
		return alertDialog;
	}
	private AlertDialog.Builder getNoterDialog() throws Exception{
		if(noterDialog == null){
			noterDialog = new AlertDialog.Builder(this);
			noterDialog.setTitle(getString(R.string.titleNoter))
				   .setMessage(getString(R.string.messageNoter))
				   .setCancelable(false)
				   .setPositiveButton(getString(R.string.noter), new DialogInterface.OnClickListener() {
				       // lancerNoter stores -1 in nbLancement, which stops testerNombreLancement
				       // from counting or prompting again.
				       public void onClick(final DialogInterface dialog, final int id) {
				    	   try {
				    		   MainActivity.this.lancerNoter();
						}
				    	   catch (Exception e) {
				    		   MainActivity.this.getGestionLocation().gestionErreur(e);
						}
				       }
				   })
				   .setNegativeButton(getString(R.string.annuler), new DialogInterface.OnClickListener() {
				       // Cancelling leaves nbLancement as it is, so the prompt shows again on each
				       // later launch.
				       public void onClick(final DialogInterface dialog, final int id) {
				    	   dialog.cancel();
				       }
			   });
		}
		return noterDialog;
	}
	/**
	 * Shown from onCreate when the GPS provider is off; OK opens the system location source
	 * settings.
	 */
	private AlertDialog.Builder getGPSDialog() throws Exception{
		if(gpsDialog == null){
			gpsDialog = new AlertDialog.Builder(this);
			gpsDialog.setTitle(getString(R.string.titleAuto))
				   .setMessage(getString(R.string.msgGPS))
				   .setCancelable(false)
				   .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				       public void onClick(final DialogInterface dialog, final int id) {
				    	   try {
				    		   MainActivity.this.lancerParamGPS();
						}
				    	   catch (Exception e) {
				    		   MainActivity.this.getGestionLocation().gestionErreur(e);
						}
				       }
				   })
				   .setNegativeButton(getString(R.string.annuler), new DialogInterface.OnClickListener() {
				       public void onClick(final DialogInterface dialog, final int id) {
				    	   dialog.cancel();
				       }
			   });
		}
		return gpsDialog;
	}
    @Override
    public void onItemSelected(AdapterView<?> parent,
            View view, int pos, long id) {
    	try {
    		// Spinner position maps to palier index pos - 1: position 1 is palier 0, and the "-"
    		// entry at position 0 maps to -1. false is passed here, while toggleAuto and
    		// mettreEnAuto pass true.
    		getGestionLocation().setPalierEnCours(getGestionLocation().getPalier(pos-1), false);
		} catch (Exception ex) {
			getGestionLocation().gestionErreur(ex);
		}
        
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    /**
     * Runs at startup and whenever GestionLocation reports a unit change; it rewrites the unit
     * label and rebuilds the spinner entries.
     */
    private void onChangeUniteVitesse(String unite){
    	try {
			getTxtUniteVitesse().setText(unite);
			getTxtUniteVitesse().invalidate();
			setAdapterSpinner(unite);
			getSpinnerPalier().invalidate();
		} catch (Exception ex) {
			getGestionLocation().gestionErreur(ex);
		}

    }    
    private void lancerParamGPS() throws Exception{

        Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(myIntent);		
    }
    private void lancerNoter(){
    	// Stored before opening the store, so the prompt stays off even if startActivity then
    	// throws.
    	getGestionLocation().setPreference("nbLancement", -1);
		Intent i = new Intent(Intent.ACTION_VIEW);
		// market: URI for this package's store page; if no app handles it, startActivity throws
		// and the dialog handler passes the error to gestionErreur.
		Uri u = Uri.parse("market://details?id=com.cylevik.speedwarning");
		i.setData(u);
		startActivity(i);		
    }
    /**
     * Counts launches in nbLancement until the user rates, and -1 means stop. From 0, launches 1
     * and 2 return false and launch 3 stores 3 and returns true. Every later launch also returns
     * true, because the count keeps rising past NBLANCEMENTMAX.
     */
    private boolean testerNombreLancement(){
    	boolean ret = false;
    	int nb = (Integer)getGestionLocation().getPreference("nbLancement", 0);
    	if(nb > -1){
    		nb++;
    		getGestionLocation().setPreference("nbLancement", nb);
    		if(nb >= NBLANCEMENTMAX){
    			ret = true;
    		}
    	}
    	return ret;
    }
    /**
     * b false hides the speed block and shows the waiting block; true swaps them back.
     */
    private void onStatusGPS(boolean b){
    	if(!b){
    		getLayoutVitesse().setVisibility(View.GONE);
    		getLayoutAttenteGPS().setVisibility(View.VISIBLE);
    	}
    	else{
    		getLayoutAttenteGPS().setVisibility(View.GONE);
    		getLayoutVitesse().setVisibility(View.VISIBLE);
    	}
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by the close confirmation. If showing it throws, the error
        // is reported and default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
        	try {
        		goBack();
        		return true;
        	} catch (Exception ex) {
    			getGestionLocation().gestionErreur(ex);
    		}
            
        }

        return super.onKeyDown(keyCode, event);
    }
    private void goBack() throws Exception{
    	getDialogFermeture().show();
    }
    /**
     * Calls GestionLocation.fin() before finish(); both the menu item and the close dialog end
     * here.
     */
    private void quitter(){
    	getGestionLocation().fin();
    	finish();
    }
    private void onOpenMenu(){
    	openOptionsMenu();
    }
    /**
     * Created once and reused. The quit action sits on the negative button and cancel on the
     * positive one.
     */
    private AlertDialog getDialogFermeture(){
        if(alertFermeture == null){
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.app_name);
	        builder.setMessage(R.string.dialogfermeture);
	        builder.setNegativeButton(R.string.quitter, new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int id) {
	            	 MainActivity.this.quitter();
	            }
	        });
	        builder.setPositiveButton(R.string.annuler, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	dialog.cancel();
	            }
	        });
	        alertFermeture = builder.create();
        }
        return alertFermeture;
    }

}
