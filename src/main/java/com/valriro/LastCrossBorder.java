/*
 * Shows the latest cross-border record for the vehicle stored in default preferences. On a fresh
 * view, LastCrossTask calls the crossBorder endpoint with the user and the URL-encoded vehicle
 * number. It then parses borderDetails and fills four text views with the date, location, owner
 * and contact number. The parse loop writes into fields shared across iterations, so the entry
 * shown is the last one in the array.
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
import android.widget.TextView;

import com.adapter.MyProgress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastCrossBorder extends Fragment {

	private CheckNetwork chckNetwork;
	private RestUrl resturl;

	public Activity activity;

	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	String UID, VNUM;
	
	TextView mdpNum, dtm, loc, name, ctNum;
	/**
	 * These are fields rather than locals, so the values set inside the loop remain for the text
	 * views after it ends.
	 */
	String date, showDate, loca, owner, ownerNum, veh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("came to ", "FeelingLuckyFragment");
		View rootView = inflater.inflate(R.layout.lastcross_t4u, container,
				false);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = preferences.edit();

		activity = getActivity();

		chckNetwork = new CheckNetwork(getActivity());
		resturl = new RestUrl();

		mdpNum = (TextView) rootView.findViewById(R.id.mdpNuM);
		dtm = (TextView) rootView.findViewById(R.id.mdpDate);
		loc = (TextView) rootView.findViewById(R.id.mdpLoc);
		name = (TextView) rootView.findViewById(R.id.mdpName);
		ctNum = (TextView) rootView.findViewById(R.id.mdpCnt);
		
		if (chckNetwork.checkNetwork()) {

			// A view restored from saved state makes no request, and nothing here refills its text
			// views.
			if (savedInstanceState == null) {

				new LastCrossTask().execute();
			}

		} else {

			MyProgress.CancelDialog();
			displayToast("The Internet Connection appears to be offline");

		}

		return rootView;
	}

	public class LastCrossTask extends
			AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			// Remains null when offline or when encoding fails, which onPostExecute treats as no
			// response.
			String lastCross = null;

			UID = preferences.getString("UserId", "");
			VNUM = preferences.getString("VehNum", "");

			// The same user and vehicle values are sent here and in the query string.
			List<NameValuePair> paramsLC = new ArrayList<NameValuePair>();
			paramsLC.add(new BasicNameValuePair("UserId", UID));
			paramsLC.add(new BasicNameValuePair("VehicleNo", VNUM));

			Log.d("LastCrossTask-------",
					"vision passing Values are :" + UID + " : " + VNUM );
			if (chckNetwork.checkNetwork()) {

				try {

					lastCross = resturl.queryRESTurlONline(getActivity(),
							"crossBorder?UserId=" + UID + "&VehicleNo="
									+ URLEncoder.encode(VNUM, "UTF-8"), "get",
							paramsLC);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {

				MyProgress.CancelDialog();
				displayToast("The Internet Connection appears to be offline");

			}

			return lastCross;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Skips the dialog when the fragment is no longer attached to an activity.
			if (getActivity() != null) {
				MyProgress.show(getActivity(), "", "");
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The vehicle number is shown even when the request returned nothing.
			mdpNum.setText("" + VNUM);

			// no response from the server
			if (result == null) {
				MyProgress.CancelDialog();
				return;
			}

				try {

					JSONObject json = new JSONObject(result);

					// A status other than "1" gives the "Status 0" toast; a missing key or bad
					// JSON goes to the catch, which only closes the dialog.
					if (json.getString("status").equals("1")) {

						JSONArray borderDetails = json
								.getJSONArray("borderDetails");

						// An empty array only adds a toast; the loop then runs zero times and the
						// text views below are still set.
						if (borderDetails.equals("")||borderDetails.equals("null")||borderDetails.length()==0) {

							MyProgress.CancelDialog();
							
							try {
								
								displayToast("No Details for " +VNUM);
							} catch (NullPointerException e) {

								e.printStackTrace();
							}

						}

						for (int i = 0; i < borderDetails.length(); i++) {

							JSONObject jsonObject = borderDetails
									.getJSONObject(i);

							date = jsonObject.getString("Date");
							// Keeps the first 19 characters of the formatted date.
							showDate = CommonClass.formatDate(date).substring(0, 19);
							loca = jsonObject.getString("Location");
							owner = jsonObject.getString("assetOwner");
							ownerNum = jsonObject.getString("contactNumber");

							String chBor = jsonObject
									.getString("CrossBorder");

							String longi = jsonObject.getString("Longitude");
							String latti = jsonObject.getString("Lattitude");
							String vStatus = jsonObject
									.getString("Vehicle Status");
							veh = jsonObject.getString("Vehicle");

						}// ENd for

						MyProgress.CancelDialog();

						// These run after the loop, so with entries A then B the views show B's
						// date, location, owner and contact.
						dtm.setText(showDate);
						loc.setText(loca);
						name.setText(owner);
						ctNum.setText(ownerNum);
						
					} else {

						MyProgress.CancelDialog();
						displayToast("Status 0");
					}

				} catch (JSONException e) {
					
					MyProgress.CancelDialog();
					e.printStackTrace();
				}

	
		}
	}
	
	
	// The task's background step calls this too, so from there the toast is posted to the main
	// looper.
	private void displayToast(String msg) {

		CommonClass.displayToast(getActivity(), msg);

	}
}
