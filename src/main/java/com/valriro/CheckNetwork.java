/*
 * Tells callers whether the device can reach a network, judged only by the connectivity service's
 * current state. Each call asks the service again, so the answer reflects the moment of the call.
 */
package com.valriro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {
	
	ConnectivityManager connMgr;
	NetworkInfo wifi , mobile , mobile2 , mobile3 , mobile4, mobile5 , mobile6 ,mobile7;
	boolean haveConnectedWifi = false;
	boolean haveConnectedMobile = false;
	boolean haveConnectedActive = false;
	Context mContext;
	public CheckNetwork(Context context){
		mContext = context;
	}
	/**
	 * The flags are fields that persist between calls, so they are reset first. The result is true
	 * only when an active network exists and Wi-Fi or mobile is available. For example, Wi-Fi
	 * available with no active network gives false.
	 */
	public boolean checkNetwork(){
		 haveConnectedWifi = false;
		 haveConnectedMobile = false;
		 haveConnectedActive = false;
		 connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		 wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		 
		 NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
		 if(activeNetwork != null){
			 
			 haveConnectedActive = true;
		 }
		 
		 if (wifi.isAvailable()) {
		            haveConnectedWifi = true;
		        } 
		 // devices without a mobile radio may have no mobile network info
		 try{
			
		        if (mobile.isAvailable()){
		            haveConnectedMobile = true;  
		        }
		      
		 }catch(Exception e){}
		 
		
			return  ((haveConnectedWifi || haveConnectedMobile) && haveConnectedActive) ;
		 
	}
}
