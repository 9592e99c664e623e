package com.valriro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.adapter.MyProgress;
import com.valriro.db.DBEmVision;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows one scanned code with two buttons. "Send" pushes it to the server. "Save" pushes it and
 * records it locally on success. When offline, either button stores codes starting with "t4u"
 * locally with the flag "true".
 */
public class BarScanningDetails extends Fragment implements View.OnClickListener {

	private String details;
private View mRoot;

public Activity activity;
private SharedPreferences preferences;
private SharedPreferences.Editor editor;

private RestUrl resturl;
private CheckNetwork chckNetwork;
DBEmVision db;
public BarScanningDetails(){
}
/**
 * The scanned text is held in this field and used by both tasks and both button handlers. It is
 * also kept in the arguments, from which a re-created fragment reads it.
 */
public BarScanningDetails(String data){
	details = data;
	Bundle args = new Bundle();
	args.putString("details", data);
	setArguments(args);
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
	Log.d("TAG","Creating View");
	details = getArguments().getString("details");
	mRoot = inflater.inflate(R.layout.barcode_details, container, false);
	
	preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	editor = preferences.edit();
	activity = getActivity();
	chckNetwork = new CheckNetwork(getActivity());
	resturl = new RestUrl();
	db=new DBEmVision(getActivity());
	System.out.println("Details"+details);
	
	
	
	((TextView)mRoot.findViewById(R.id.txt_barcode_details)).setText(details);
	((Button)mRoot.findViewById(R.id.btn_save_qr_details)).setOnClickListener(this);
	
	((Button)mRoot.findViewById(R.id.btn_send_qr_details)).setOnClickListener(this);
	return mRoot;
}

/**
 * Makes the same request as PushDetailsToServer but shows no progress dialog. On a "Valid Code"
 * reply it also stores the scan locally with the flag "false".
 */
public class SaveDetailsToServer extends AsyncTask<Context, Integer, String>{

	@Override
	protected String doInBackground(Context... params) {
		String response = null;
		List<NameValuePair> paramsL = new ArrayList<NameValuePair>();
	    String  UID = preferences.getString("UserId", "");
		paramsL.add(new BasicNameValuePair("UserId", UID));
		paramsL.add(new BasicNameValuePair("details", details));
		
		
		
		if(chckNetwork.checkNetwork()){
			// The code is URL-encoded into the query so spaces or '&' in the scanned text do not
			// split the query string.
			response = resturl.queryRESTurlONline(activity,"qrCode?QrCode="+URLEncoder.encode(details),"get",paramsL);
			System.out.println("loging"+response);
		}else{
			MyProgress.CancelDialog();
			displayToast("The Internet Connection appears to be offline");
		}
		 
		return response;
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The fragment is popped before the reply is checked, so it closes on success and failure
		// alike.
		BarScanningDetails.this.getFragmentManager().popBackStack();
		// Case and surrounding whitespace are ignored, so " valid code\n" counts as success. Any
		// other reply, or none (a failed request), is reported as "Failed".
		if (result != null && result.trim().equalsIgnoreCase("Valid Code")) {
			
			displayToast("Success");
			// a code accepted by the server is stored as already sent
			db.open();
			db.insertScanDetails(details, preferences.getString("UserId", ""),"false");
			db.close();
		}else{
			displayToast("Failed");
		}
		
	}
	
	
	
}
public class PushDetailsToServer extends AsyncTask<Context, Integer, String>{

	@Override
	protected String doInBackground(Context... params) {
		String response = null;
		List<NameValuePair> paramsL = new ArrayList<NameValuePair>();
	    String  UID = preferences.getString("UserId", "");
		paramsL.add(new BasicNameValuePair("UserId", UID));
		paramsL.add(new BasicNameValuePair("details", details));
		
		
		
		if(chckNetwork.checkNetwork()){
			response = resturl.queryRESTurlONline(activity,"qrCode?QrCode="+URLEncoder.encode(details),"get",paramsL);
			System.out.println("loging"+response);
		}else{
			MyProgress.CancelDialog();
			displayToast("The Internet Connection appears to be offline");
		}
		 
		return response;
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// This dialog is cancelled in onPostExecute, or in the offline branch of doInBackground.
		MyProgress.show(activity, "", "");
		
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		MyProgress.CancelDialog();
		BarScanningDetails.this.getFragmentManager().popBackStack();
		if (result != null && result.trim().equalsIgnoreCase("Valid Code")) {
			displayToast("Success");
		}else{
			displayToast("Failed");
		}
		
	}
	
	
	
}


@Override
public void onClick(View v) {
	
	
	switch(v.getId()){
	case R.id.btn_send_qr_details:
		
	

		// When online, this button writes nothing to the local database. When offline, codes not
		// starting with "t4u" are dropped without a message and the fragment stays open.
		if(chckNetwork.checkNetwork()){
			new PushDetailsToServer().execute();
		}else{
			// offline: keep the scan locally as pending
			if(details.startsWith("t4u")){	
			  db.open();
			  db.insertScanDetails(details, preferences.getString("UserId", ""),"true");
			  db.close();
			
		}
		}
		break;
	case R.id.btn_save_qr_details:
		if(chckNetwork.checkNetwork()){
			new SaveDetailsToServer().execute();
		}else{
			if(details.startsWith("t4u")){	
			  db.open();
			  db.insertScanDetails(details, preferences.getString("UserId", ""),"true");
			  db.close();
			  
			  // When offline, the fragment closes only after a "t4u" code has been stored.
			  BarScanningDetails.this.getFragmentManager().popBackStack();
			}
		}
		break;
	}
}

// doInBackground calls this too, so from there the toast is posted to the main thread.
private void displayToast(String msg) {
	CommonClass.displayToast(getActivity(), msg);
}
}
