/*
 * Locks the screen to portrait and inflates the scanning layout. It then registers a callback with
 * the scanner base class, which forwards each decoded scan to the hosting activity. The activity
 * shows the scan under the screen name "Scan Details". The activity must implement
 * AdapterInterface, or the cast in the callback throws.
 */
package com.valriro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.model.AdapterInterface;
import com.test.scan.BarCodeScannerFragment;

public class Barscanning extends BarCodeScannerFragment  {
	


	private View mRoot;
	
	public Activity activity;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	private RestUrl resturl;
	private CheckNetwork chckNetwork;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.d("TAG","Creating View");
		// Portrait is requested on the host activity before inflating, so the scanner view is laid
		// out in that orientation.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mRoot = inflater.inflate(R.layout.scanning, container, false);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = preferences.edit();
		activity = getActivity();
		
		chckNetwork = new CheckNetwork(getActivity());
		resturl = new RestUrl();
		
		
		
		// hand each scan result to the hosting activity
		setmCallBack(new IResultCallback() {
			
			@Override
			public void result(Result lastResult) {
				  ((AdapterInterface)activity).showScreen("Scan Details", lastResult.toString());
				 
			}
		});
		
		return mRoot;
	}

	

}
