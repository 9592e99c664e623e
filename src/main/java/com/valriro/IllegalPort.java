/*
 * Fragment that shows the illegal port entries for the vehicle number stored under "VehNum" in the
 * default SharedPreferences. On a fresh start it clears five static parallel lists in CommonClass
 * and runs IllePortTask. That task requests the entries for the stored UserId and vehicle, shows
 * the returned vehicle text, appends one value per entry to each list and binds all five through
 * PortAdapter. A recreated view rebinds the lists if they already hold names, without a new
 * request.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.MyProgress;
import com.adapter.PortAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IllegalPort extends Fragment {
	public  Activity activity;
	private CheckNetwork chckNetwork;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;		
	/**
	 * Both are written by the task's background step; VNUM is read again in onPostExecute for the
	 * toast text.
	 */
	String UID,VNUM;
	TextView vehNUMI;
	ListView portList;
	private RestUrl resturl;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("came to ", "FeelingLuckyFragment");
		
		final View rootView = inflater.inflate(
				R.layout.illegal_port_t4u, container, false);
		 preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		 
		 editor = preferences.edit();
		 activity=getActivity();
		 	 
		  chckNetwork =new CheckNetwork(getActivity());
		  resturl=new RestUrl();
		  portList=(ListView)rootView.findViewById(R.id.listitemPort);
		   vehNUMI=(TextView)rootView.findViewById(R.id.vehNUMI);
		  
			  if(chckNetwork.checkNetwork()){
				  // Only the first creation clears and reloads; a recreated view reuses the static
				  // lists.
				  if(savedInstanceState==null){
					  clearPortArrays();
					  new IllePortTask().execute();
				  }else{
					  if(CommonClass.PnameArray.size()>0){
						  Log.d("Array","Chek  : "+CommonClass.PnameArray.toString());
						  portList.setAdapter(new PortAdapter(getActivity(),CommonClass.PnameArray,CommonClass.PdateArray, 
								  CommonClass.PhrsArray,CommonClass.PownerArray,CommonClass.PnumArray));
					  }
				  }
			  }
			  else{
					MyProgress.CancelDialog();
					displayToast("The Internet Connection appears to be offline");
				}
			  
		return rootView;
	}
	///======Illegal Port Task============
	
	public class IllePortTask extends AsyncTask<Context, Integer, String> {
		
		@Override
		protected String doInBackground(Context... params) {
			
			String illePort = null;
			 UID = preferences.getString("UserId", "");
			 VNUM = preferences.getString("VehNum", "");
			 List<NameValuePair> paramsP = new ArrayList<NameValuePair>();
			 paramsP.add(new BasicNameValuePair("UserId", UID));
			 paramsP.add(new BasicNameValuePair("VehicleNo", VNUM));
				 
			 Log.d("IllePortTask-------", " passing Values are :" + UID+" : "+VNUM);

			 if(chckNetwork.checkNetwork()){
				 try {
					 
					 		// Only the vehicle number is URL-encoded in the query string; if UTF-8
					 		// encoding throws, the request is skipped and null is returned.
					 		illePort = resturl.queryRESTurlONline(getActivity(),
									 "illegalPortEntry?UserId="
										+UID
										+"&VehicleNo="
										+URLEncoder.encode(VNUM,"UTF-8"),
									"get", paramsP);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			 else{
					MyProgress.CancelDialog();
					displayToast("The Internet Connection appears to be offline");
				}
			return illePort;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
	
				MyProgress.show(getActivity(), "", "");
			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			

			try {
				// The reply must be an object with status and Vehicle strings; a missing key
				// throws JSONException, caught below, so nothing is bound.
				JSONObject json = new JSONObject(result);
				if (json.equals("")||json.equals("null")) {
					MyProgress.CancelDialog();
					try{
					displayToast("No Results for" + VNUM);
				} catch (NullPointerException e) {
					e.printStackTrace();
					}
				}
				String Status = json.getString("status");
				String veh = json.getString("Vehicle");
				if (veh.equals("")){
					vehNUMI.setText("");
				}else{
					vehNUMI.setText(""+ veh);
				}
				vehNUMI.setText(""+veh);
				// Entries are parsed only when status is the string "1"; any other value shows a
				// toast and leaves the lists unchanged.
				if (Status.equals("1")) {
					JSONArray portDetails = json.getJSONArray("vehicleDetails");
					// An empty array shows a toast, but the lists are still bound below, so an
					// empty view results.
					if (portDetails.equals("")||portDetails.equals("null")||portDetails.length() == 0) {
						  MyProgress.CancelDialog();
						  try{
						  displayToast("No Results for" + VNUM);
						  }catch(NullPointerException e){
				                  e.printStackTrace();
				              }
						  
					}
			
 				// Each entry needs Date, portName, detentionHours, assetOwner and contactNumber;
 				// the lists are appended one after another, so a key missing after portName leaves
 				// the earlier lists one element longer.
 				for (int i = 0; i < portDetails.length(); i++) {
					JSONObject jsonObject = portDetails.getJSONObject(i);
					
					String date = (jsonObject.getString("Date"));

 					System.err.println("date"+date);
					String formattedDate=CommonClass.formatDate(date);
		  			System.err.println("date"+formattedDate);
					

		  			// formatDate must return at least 19 characters here or substring throws;
		  			// showDate is only logged.
		  			String showDate=formattedDate.substring(0, 19);
 					System.out.println(showDate);
 					CommonClass.PnameArray.add(jsonObject.getString("portName"));
 					// The stored date is the full formatDate result, not the 19-character showDate.
 					CommonClass.PdateArray.add(CommonClass.formatDate(jsonObject.getString("Date")));
 					CommonClass.PhrsArray.add(jsonObject.getString("detentionHours"));
 					CommonClass.PownerArray.add(jsonObject.getString("assetOwner"));
 					CommonClass.PnumArray.add(jsonObject.getString("contactNumber"));
 				}
 				
 				MyProgress.CancelDialog();
				  try{
 				portList.setAdapter(new PortAdapter(getActivity(),
								CommonClass.PnameArray, CommonClass.PdateArray, 
								CommonClass.PhrsArray,CommonClass.PownerArray,
								CommonClass.PnumArray));
							// Scrolls to 21 rows before the end of the list: with 30 names the
							// selection is position 9.
							portList.setSelection(CommonClass.PnameArray.size() - 21);
				  }catch(NullPointerException e){
		                  e.printStackTrace();
		              }
				  

					
				}else{
					MyProgress.CancelDialog();
					displayToast("Status 0");
				}

			} catch (JSONException | NullPointerException e) {
				// JSON errors and null pointers end here with the dialog dismissed and no toast.
				MyProgress.CancelDialog();
				e.printStackTrace();
			}

		}

	}

	/**
	 * Clears all five parallel lists together so their indices stay aligned for PortAdapter.
	 */
	public void clearPortArrays() {
		CommonClass.PnameArray.clear();
		CommonClass.PdateArray.clear();
		CommonClass.PhrsArray.clear();
		CommonClass.PownerArray.clear();
		CommonClass.PnumArray.clear();

	}
	//==================alert message===========
	// The task's background step calls this too, so from there the toast is posted to the main
	// looper.
	private void displayToast(String string) {
		CommonClass.displayToast(getActivity(), string);

	}
	

	
}
