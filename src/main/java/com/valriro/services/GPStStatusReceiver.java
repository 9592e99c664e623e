package com.valriro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Reacts to GPS provider changes, boot completion and connectivity broadcasts. The first two act
 * only while the "startTracking" preference is true.
 */
public class GPStStatusReceiver extends BroadcastReceiver
{

	SharedPreferences.Editor prefEdit;
	SharedPreferences sharedPref;
	public static final String GPS_ENABLED_CHANGE_ACTION = "android.location.GPS_ENABLED_CHANGE";
	public void onReceive(Context context, Intent intent)
		{
			sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			if(intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)  && (sharedPref.getBoolean("startTracking",false)))
			{
				LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
		        boolean isGPSEnabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		        	if(!isGPSEnabled)
		        	{
					// "cameup" marks the GPS prompt as raised. NotifyGpsDisabled sets it back to
					// false from either button.
					prefEdit = sharedPref.edit();
					prefEdit.putBoolean("cameup", true);
					prefEdit.commit();
		        	Intent i = new Intent(context, NotifyGpsDisabled.class);
		        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            // A receiver context has no task of its own, so starting an activity from it
		            // needs FLAG_ACTIVITY_NEW_TASK.
		            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            context.startActivity(i);
		        	}
			}
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && (sharedPref.getBoolean("startTracking",false))) 
			{   
				Log.d("---------log--------","Boot completed");
			    Intent pushIntent = new Intent(context, GpsService.class);
			    // The extra defaults to 1, but GpsService rereads "intravel" from preferences with
			    // a default of 5.
			    pushIntent.putExtra("intravel",sharedPref.getInt("intravel",1));
			    context.startService(pushIntent);
			}
			
			// If the receiver got an intent that something has changed with
			// network connectivity
			
				if (intent.getExtras() != null)
					{
					NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
					// Only the CONNECTED state triggers uploading the rows stored while offline.
					if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED)
						{
						Log.i("EMVISION", "Network " + ni.getTypeName() + " connected");

						UploadOfflineData synch= new UploadOfflineData(context);
						synch.syncDataWithServer();
						}
					else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE))
					{
						Log.d("EMVISION", "There's no network connectivity");
					}
				}
			
		}
	}
