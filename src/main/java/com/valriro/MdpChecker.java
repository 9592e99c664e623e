/*
 * A fragment that looks up MDP details for the vehicle stored under "VehNum", using the "UserId"
 * that Login saves, and shows them in text views. onCreateView binds the views and, on a fresh
 * creation with network, starts MdpCheckerTask. The task reads both preferences in the background
 * and sends an mdpChecker GET. It then fills the fields from the "vehicleDetails" array and copies
 * them into the views in onPostExecute. The progress dialog opened in onPreExecute is dismissed on
 * every outcome.
 */
package com.valriro;

import android.annotation.SuppressLint;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MdpChecker extends Fragment {

	/**
	 * Parsed values are kept in fields so that the loop can overwrite them and the views can be
	 * filled once after it.
	 */
	String mdpNum, valTo, valFrom, UID, fromPla, toPla, shownValidTo, shownValidFrom,
			taluka, vehicleN;

	public Activity activity;
	TextView mdpNo, validTo, validFrom, fromPlace, toPlace, mdpNumD, taluk;
	private CheckNetwork chckNetwork;
	Button btnSlide;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private RestUrl resturl;
	String VNUM;

	public MdpChecker() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("came to ", "FeelingLuckyFragment");
		View rootView = inflater.inflate(R.layout.mdp_checker_t4u, container,
				false);
		preferences = PreferenceManager.getDefaultSharedPreferences(
				getActivity());
		editor = preferences.edit();

		activity = getActivity();
		chckNetwork = new CheckNetwork(
				getActivity());
		resturl = new RestUrl();
		mdpNumD = (TextView) rootView.findViewById(R.id.mdpNum);
		mdpNo = (TextView) rootView.findViewById(R.id.mdpNo);
		validFrom = (TextView) rootView.findViewById(R.id.validFrom);
		validTo = (TextView) rootView.findViewById(R.id.validTo);
		fromPlace = (TextView) rootView.findViewById(R.id.fromPlace);
		toPlace = (TextView) rootView.findViewById(R.id.toPlace);
		taluk = (TextView) rootView.findViewById(R.id.talukText);

		if (chckNetwork.checkNetwork()) {
			// The lookup runs only when the fragment is not being restored from saved state; a
			// restored fragment fetches nothing.
			if (savedInstanceState == null) {
				new MdpCheckerTask().execute();
			}
		} else {
			MyProgress.CancelDialog();
			displayToast("The Internet Connection appears to be offline");
		}
		return rootView;
	}

	// The task's background step calls this too, so from there the toast is posted to the main
	// looper.
	private void displayToast(String msg) {
		CommonClass.displayToast(getActivity(), msg);
	}

	@SuppressLint("NewApi")
	public class MdpCheckerTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			String mdpChk = null;

			UID = preferences.getString("UserId", "");
			VNUM = preferences.getString("VehNum", "");

			List<NameValuePair> paramsM = new ArrayList<NameValuePair>();
			paramsM.add(new BasicNameValuePair("UserId", UID));
			paramsM.add(new BasicNameValuePair("VehicleNo", VNUM));
			Log.d("MdpCheckerTask-------", "mdp passing Values are :" + UID
					+ " : " + VNUM);

			if (chckNetwork.checkNetwork()) {

				try {
					// Only the vehicle number is URL-encoded with UTF-8; if encoding fails, mdpChk
					// stays null.
					mdpChk = resturl.queryRESTurlONline(getActivity(),
							"mdpChecker?UserId=" + UID
							+ "&VehicleNo=" + URLEncoder.encode(VNUM, "UTF-8"),
							"get", paramsM);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} else {
				MyProgress.CancelDialog();
				displayToast("The Internet Connection appears to be offline");
			}
			return mdpChk;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (getActivity() != null) {
				MyProgress.show((getActivity()), "", "");
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The vehicle number is shown before parsing, so it appears even when the reply fails.
			mdpNumD.setText(VNUM);

			try {
				// The catch covers malformed JSON as well as a null response, which makes the
				// JSONObject constructor throw NullPointerException.
				JSONObject json = new JSONObject(result);

				String status = json.getString("status");

				JSONArray array;

				if (status.equals("1")) {

					array = json.getJSONArray("vehicleDetails");

					// An empty array only shows a toast; the loop then does nothing and the views
					// get whatever the fields already held.
					if (array.equals("") || array.equals("null")
							|| array.length() == 0) {
						MyProgress.CancelDialog();

						try {
							displayToast("No Details for " + VNUM);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

					}

					// The last entry's values are the ones shown
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);

						valTo = jsonObject.getString("Valid To");
						// Only the first 19 characters of the formatted date are shown.
						shownValidTo = CommonClass.formatDate(valTo).substring(0, 19);
						toPla = jsonObject.getString("To Place");
						fromPla = jsonObject.getString("From Place");
						mdpNum = jsonObject.getString("MDP No");
						// The key has a trailing space and must match the server's key exactly.
						valFrom = jsonObject.getString("Valid From ");
						shownValidFrom = CommonClass.formatDate(valFrom).substring(0, 19);
						taluka = jsonObject.getString("Taluk");

					}
					MyProgress.CancelDialog();
					mdpNo.setText(mdpNum);
					validTo.setText(shownValidTo);
					validFrom.setText(shownValidFrom);
					fromPlace.setText(fromPla);
					toPlace.setText(toPla);
					taluk.setText(taluka);

				} else {
					MyProgress.CancelDialog();
					displayToast("Statuu 0");

				}
				// The dialog is dismissed again whichever branch ran.
				MyProgress.CancelDialog();
			} catch (JSONException | NullPointerException e) {
				MyProgress.CancelDialog();
				e.printStackTrace();
			}
		}
	}
}
