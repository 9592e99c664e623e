package com.valriro.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valriro.RestUrl;
import com.valriro.db.DBEmVision;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("SimpleDateFormat") 
public class GpsService extends Service implements LocationListener{
	
	
	boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    
    Location location; 
    double lat; 
    double longi;
    double speed;
    static final String DATEFORMAT = "yyyy-MM-dd kk:mm:ss";
    /**
     * Zero means updates are never filtered by distance moved; only the time interval limits them.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; 
	Timer timer;
	int interval;
	DBEmVision db;
    Criteria criteria;
    
    private Handler handler;
    
    private LocationManager locationManager;
    private String provider;
    
    SharedPreferences sharedPref;
    SharedPreferences.Editor prefEdit;
    private static final String TAG = "CheckService";
    int load_id;
    
    
	  @Override  
	  public IBinder onBind(Intent intent) 
	  { 
		    lat = location.getLatitude();
	    	longi = location.getLongitude();
	    	speed = location.getSpeed();
			return null;  
	  }


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		super.onStartCommand(intent, flags, startId);
		
		handler = new Handler();
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        prefEdit=sharedPref.edit();
		
		// The interval is in minutes and defaults to 5 when the preference is absent.
		interval =sharedPref.getInt("intravel",5);
		
		db = new DBEmVision(getApplicationContext());
		initializeAndSendLocation();
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
		
	}

	
	@SuppressWarnings("unused")
	public void initializeAndSendLocation()
	{
		
		// An initial fix is read first, so the timer's first run at delay 0 has coordinates
		// whenever a last known location exists.
		getLocation();
		Log.i(TAG, "latitude: " + lat) ;
    	Log.i(TAG, "longitude: " + longi) ;
    	Log.i(TAG, "speed: " + speed) ;
    	// A repeated start replaces the running timer instead of adding a second one.
    	if(timer!=null)
    	{
    		timer.cancel();
    	}
    	timer = new Timer();
	    	TimerTask doAsynchronousTask = new TimerTask() 
	        {  
	            @Override  
	            public void run() 
		            {  
		              try 
		              {  
		            	  // The flag is checked on every tick. Clearing "startTracking" stops
		            	  // sending and storing without cancelling the timer.
		            	  if((sharedPref.getBoolean("startTracking",false)))
			              {
		            		if(checkInternetConnection())
			            	{
		            			// A longitude of exactly 0 is taken to mean no fix yet. Nothing is
		            			// sent or stored in that case.
		            			if(longi==0)
		            			{
		            				// The timer thread has no Looper, so the toast is posted to
		            				// the handler created in onStartCommand.
		            				showToast();    
		            			}
		            			else
		            			{
		            				new UpdateTask().execute();
		            			}
			            	}
			            	else
			            	{
			            		
			        			if(longi==0)
		            			{
			        				showToast();
		            			}
			        			else
			        			{
			        				// The stored row carries the time, coordinates, speed and user
			        				// id, and UploadOfflineData sends it later.
			        				db.open();
			        				db.insertTrackDetails(db.getDateTime(),String.valueOf(lat),String.valueOf(longi),String.valueOf(speed),sharedPref.getString("UserId",""));
			        				db.close();
			        			}
			            	}
			              }
		              } 
		              catch (Exception e) 
		              {  
		            	  System.out.println(e); 
		              }  
		            }  
	          };  
	      // The period is minutes converted to milliseconds; for example 5 gives 300000 ms. The
	      // long literal keeps large intervals from overflowing int.
	      timer.schedule(doAsynchronousTask,0, interval*60000L);  
	      System.err.println("intravel"+interval);	
		
	}

	
	/**
	 * Returns true when either Wi-Fi or mobile data is connected. Other network types count as
	 * offline.
	 */
	private boolean checkInternetConnection() {

		ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// devices without a radio of a type return null for it
		if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends the current lat, longi and speed once and records the send time in preferences.
	 */
	public class UpdateTask extends AsyncTask<Context,Integer, String> {
		
		
		
		@Override
		protected String doInBackground(Context... params) {
			String response;
			
			if(checkInternetConnection())
			{
				// Times use GMT on a 24-hour clock in the form yyyy-MM-dd HH:mm:ss, and the same
				// string goes to "synch_date" and the request.
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				f.setTimeZone(TimeZone.getTimeZone("GMT"));
				String currentDateandTime = f.format(new Date());
				prefEdit=sharedPref.edit();
				
				prefEdit.putString("synch_date", currentDateandTime);
				
				db.open();
				
				// "date_" and "time_" come from DBEmVision, not from currentDateandTime.
				prefEdit.putString("date_", db.getDate());
				prefEdit.putString("time_", db.getTime());
				
				db.close();
				
				prefEdit.commit();
				
				List<NameValuePair> paramsL = new ArrayList<NameValuePair>();

				String UID = sharedPref.getString("UserId", ""); 
				paramsL.add(new BasicNameValuePair("UserId", UID));
				paramsL.add(new BasicNameValuePair("imei", sharedPref.getString("imei",""))); 
				
				RestUrl resturl = new RestUrl();
				// The URL uses the "imeiNo" preference, while paramsL carries "imei" and "UserId".
				response = resturl.queryRESTurlONline(getApplicationContext(), "locationData?imeiNo="+sharedPref.getString("imeiNo","")+"&lat="+URLEncoder.encode(String.valueOf(lat))+"&lon="+URLEncoder.encode(String.valueOf(longi))+"&speed="+URLEncoder.encode(String.valueOf(speed))+"&date="+URLEncoder.encode(currentDateandTime),"get",paramsL);
				System.out.println("loging"+response);
			}
			
			return null;
			
		}

	}


	
	
	
    /**
     * Reruns getLocation, which refreshes the fields from the last known location rather than from
     * the location passed in.
     */
    @Override
    public void onLocationChanged(Location location) {
    	getLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    	 getLocation();
    }

    @Override
    public void onProviderEnabled(String provider) {
   
    }

    @Override
    public void onProviderDisabled(String provider) {
 
    } 
	
	/**
	 * The network provider is tried first. If neither provider has a last known location, lat,
	 * longi and speed keep their earlier values.
	 */
	public Location getLocation() 
	{
        try {
            locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            
            if (isGPSEnabled || isNetworkEnabled)
            {
                this.canGetLocation = true;
                
 
                if (isNetworkEnabled)
                {
                    // The interval is in int milliseconds: (5-1)*50000 gives 200000 for the
                    // network provider, and GPS with 5*50000 gets 250000.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            ((interval-1)*50000),
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    
                    if (locationManager != null)
                    {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null)
                         {
                            lat = location.getLatitude();
                            longi = location.getLongitude();
                            speed = location.getSpeed();
                           }
                    }
                }
 
                if (isGPSEnabled )
	           {
	               // location is a field. If the network provider is off, it keeps an earlier fix,
	               // and this GPS request is then skipped.
	               if (location == null)
	               {
	            	   locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
	                               (interval*50000),
	                               MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
	            	   
	            	   Log.d("GPS Enabled", "GPS Enabled");
	            	   if (locationManager != null)
	                   {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null)
                        {
                            lat = location.getLatitude();
                            longi = location.getLongitude();
                            speed = location.getSpeed();
                        }
	                  }
	               }
               }
             }
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return location;
      }
		
	
	/**
	 * Does nothing until getLocation has set locationManager.
	 */
	public void stopUsingGPS(){
        if(locationManager != null){
            locationManager.removeUpdates(GpsService.this);
   	           	if(timer!=null)
   	           	{   
   	           		timer.cancel();  
   	           	} 
        Log.v("Gps Service", "stopped service");
 	  }
 }

	@Override
	    public void unbindService(ServiceConnection conn) {
	        Log.v("Gpsunbind Service", "stopped service");
	        super.unbindService(conn);
	    }
	 
	 
	 private void showToast()
	  {
		 handler.post(new Runnable() {
	            @Override
	            public void run() {  
	            Toast.makeText(getApplicationContext(),"Not able to fetch lat and long values please move around",Toast.LENGTH_SHORT).show(); }
	        });
	  }

	 /**
	  * Sends or stores the last fix, then stops updates and the timer. It also clears
	  * "startTracking" so a later boot does not restart tracking.
	  */
	 @Override
	    public void onDestroy() 
	    {
		   	
		 if(checkInternetConnection())
	     	{
			     if(longi==0)
			     {
			    	showToast();   
			     }
				 else
				 {
					 new UpdateTask().execute();
				 }	
	     	}
	     	else
	     	{
	     		if(longi==0)
			     {
				  showToast();
			     }
				 else
				 {		
				  db.open();
				  db.insertTrackDetails(db.getDateTime(),String.valueOf(lat),String.valueOf(longi),String.valueOf(speed),sharedPref.getString("UserId",""));
				  db.close();
	     		}
	     	 }
		     
		     // locationManager is set by getLocation, which onStartCommand runs before this can be
		     // reached.
		     locationManager.removeUpdates(GpsService.this);
			 prefEdit=sharedPref.edit();
			 prefEdit.putBoolean("startTracking",false);
			 prefEdit.commit();
		     if(timer!=null)
		     {
		      timer.cancel();   
		     }
		     stopSelf(); 
		     prefEdit=sharedPref.edit();
			 prefEdit.putBoolean("startTracking",false);
			 prefEdit.commit();
			 
		     Log.v("Gpsunbind Service", "stopped service...........");
	        return ;
	    }
		 
	/**
	 * Does the same final send or store and teardown as onDestroy before delegating.
	 */
	@Override 
	public boolean stopService(Intent name)
	{
		if(checkInternetConnection())
     	{
		     if(longi==0)
		     {
		    	showToast();   
		     }
			 else
			 {
				 new UpdateTask().execute();
			 }	
     	}
     	else
     	{
     		if(longi==0)
		     {
			  showToast();
		     }
			 else
			 {		
			  db.open();
			  db.insertTrackDetails(db.getDateTime(),String.valueOf(lat),String.valueOf(longi),String.valueOf(speed),sharedPref.getString("UserId",""));
			  db.close();
     		}
     	 }
	     
	     locationManager.removeUpdates(GpsService.this);
		 prefEdit=sharedPref.edit();
		 prefEdit.putBoolean("startTracking",false);
		 prefEdit.commit();
	 
		 Intent intent = new Intent(this,GpsService.class);
		 PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 pendingIntent.cancel();
		 
	     if(timer!=null)
	     {
	      timer.cancel();   
	     }
	     prefEdit=sharedPref.edit();
		 prefEdit.putBoolean("startTracking",false);
		 prefEdit.commit();
		 System.out.println("location listener stopped");
		 return super.stopService(name);
	}		 

    /**
     * These getters refresh from the held location when one exists; otherwise they return the last
     * stored value.
     */
    public double getLatitude()
    {
          if(location != null )
          {
        	  lat     = location.getLatitude();
          }
        return lat;
    }

    public double getSpeed()
    {
          if(location != null )
          {
        	  speed     = location.getSpeed();
          }
        return speed;
    }


    public double getLongitude()
       
    {
          if(location != null)
          {
        	  longi     = location.getLongitude();
          }
        return longi;
    }
   
    public boolean canGetLocation()
    {
        return canGetLocation;
    }



}
