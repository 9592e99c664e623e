package com.valriro.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * A dialog-only activity, started by GPStStatusReceiver when GPS is switched off while tracking.
 */
public class NotifyGpsDisabled extends Activity {
	SharedPreferences sharedPref;
	SharedPreferences.Editor prefEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // The dialog is not cancelable, so the user must pick a button. Both buttons clear
	    // "cameup" and finish the activity.
	    builder.setTitle("Location Service Disabled").setMessage("Please enable Location Service")
	           .setCancelable(false)
	           .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   prefEdit = sharedPref.edit();
					   prefEdit.putBoolean("cameup", false);
					   prefEdit.commit();
	            	    // Opens the system location settings. If GPS stays off, the receiver
	            	    // prompts again at the next provider change.
	            	    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
		            	   startActivity(intent);
		            	   dialog.cancel(); 
		            	   finish();
	               }
	           })
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            		prefEdit = sharedPref.edit();
						prefEdit.putBoolean("cameup", false);
						prefEdit.commit();   
	                    dialog.cancel();
	                  
	                   finish();
	               }
	           });
	    Dialog alert = builder.create();
	    alert.show();
	        
	}
	
}
