/*
 * Shows a vehicle's activity as a paged list. On a fresh start it empties the five shared lists in
 * CommonClass and runs LastActTask for page 1. Each later page is requested from the scroll
 * listener once the user reaches the end of a list of at least 20 rows. LastActTask reads the user
 * and vehicle from default preferences and calls the last24hours endpoint with a page size of 20.
 * It then appends each returned entry across the five lists in step and rebinds the adapter. The
 * listActivated and loadingCOmpleted flags let a new page be requested only after the previous one
 * has loaded, and scrool marks a request made by scrolling.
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
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.LastActAdapter;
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

public class LastActivity extends Fragment {

	private CheckNetwork chckNetwork;
	private RestUrl resturl;

	public Activity activity;

	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	String UID, VNUM;
	TextView asstNum;
	ListView lastActView;

	/**
	 * start is the page number sent as PageNo; limit is always start + 1 in this code and is only
	 * logged, since PageSize is fixed at 20.
	 */
	int start = 1;
	int limit = 2;

	/**
	 * Both flags hold "0" or "1": listActivated turns on once the list holds 20 or more rows, and
	 * loadingCOmpleted is "1" between a page being shown and the next request.
	 */
	String listActivated = "0";
	String loadingCOmpleted = "0";

	boolean scrool = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("came to ", "LastActivity");
		View rootView = inflater.inflate(R.layout.lastactivity_t4u, container,
				false);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = preferences.edit();

		activity = getActivity();

		chckNetwork = new CheckNetwork(getActivity());
		resturl = new RestUrl();

		asstNum = (TextView) rootView.findViewById(R.id.vehNumLA);
		lastActView = (ListView) rootView.findViewById(R.id.listitemLastact);

		if (chckNetwork.checkNetwork()) {

			// A fresh view clears the shared lists and fetches page 1; a restored view rebinds
			// whatever CommonClass still holds without a new request.
			if (savedInstanceState == null) {
				clearArraysLast();
				new LastActTask().execute();
			} else {

				if (CommonClass.AspeedArray.size() > 0) {
					
					Log.d("Array",
							"Chek  : "
									+ CommonClass.AspeedArray.toString());

					lastActView.setAdapter(new LastActAdapter(getActivity(), CommonClass.AspeedArray,
							CommonClass.AdateArray, CommonClass.AlocArray,
							CommonClass.vAStatusArray, CommonClass.vANumArray));
				}
			}
		} else {

			MyProgress.CancelDialog();
			displayToast("The Internet Connection appears to be offline");

		}

		lastActView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (listActivated.equals("1")) {

					// tot is one past the last visible position, so with 20 rows and rows 12 to 19
					// on screen, 12 + 8 = 20 reaches totalItemCount and the next page is due.
					int tot = firstVisibleItem + visibleItemCount;

					// load the next page once the end of the list is reached
					if (tot >= totalItemCount & totalItemCount >= 20) {

						if (loadingCOmpleted.equals("1")) {

							// Advances the page, e.g. start 1, limit 2 becomes start 2, limit 3,
							// so page 2 is requested.
							start = limit;
							System.out.println("start" + start);
							limit = start + 1;
							Log.d("start &", "limit :" + start + " : " + limit);

							if (chckNetwork.checkNetwork()) {
								scrool = true;
								new LastActTask().execute();
								// Cleared only when the request was sent.
								loadingCOmpleted = "0";
							} else {
								// No request was sent, so the next scroll asks for this page again.
								limit = start;
								// With start 2, limit 3 this gives limit 2 and then start 1, the
								// values before the advance.
								start = limit - 1;
								MyProgress.CancelDialog();
								displayToast("The Internet Connection appears to be offline");
							}

						}
					}
				}
			}
		});

		return rootView;
	}

	public class LastActTask extends
			AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			String lastAct = null;

			// start is read when the background step runs, not when execute is called; limitS only
			// appears in the log.
			String startS = String.valueOf(start);
			String limitS = String.valueOf(limit);
			UID = preferences.getString("UserId", "");
			VNUM = preferences.getString("VehNum", "");

			// The same values go both into this list and into the query string, where only
			// VehicleNo is URL-encoded.
			List<NameValuePair> paramsLA = new ArrayList<NameValuePair>();
			paramsLA.add(new BasicNameValuePair("UserId", UID));
			paramsLA.add(new BasicNameValuePair("VehicleNo", VNUM));
			paramsLA.add(new BasicNameValuePair("PageNo", startS));
			paramsLA.add(new BasicNameValuePair("PageSize", "20"));

			Log.d("LastActTask-------",
					" passing Values are :" + UID + " : " + startS + ":"
							+ limitS + ":" + VNUM);
			if (chckNetwork.checkNetwork()) {

				try {

					lastAct = resturl.queryRESTurlONline(getActivity(),
							"last24hours?UserId=" + UID + "&VehicleNo="
									+ URLEncoder.encode(VNUM, "UTF-8")
									+ "&PageNo=" + startS + "&PageSize=20", "get",
							paramsLA);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {

				MyProgress.CancelDialog();
				displayToast("The Internet Connection appears to be offline");

			}
			// Stays null when offline or when encoding fails.
			return lastAct;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			MyProgress.show(getActivity(), "", "");

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			asstNum.setText(VNUM);
			try {

				if (result != null) {
					// A status other than "1" shows "Status 0"; a missing key or a malformed body
					// throws JSONException, handled in the catch below.
					JSONObject json = new JSONObject(result);
					if (json.length() == 0 || json.equals("")) {

						MyProgress.CancelDialog();

						displayToast("No Reults for" + VNUM);
					}

					if (json.getString("status").equals("1")) {

						JSONArray lastActArray = json
								.getJSONArray("ActivityDetails");
						// An empty page leaves loadingCOmpleted at "0", so scrolling requests no
						// further pages; the toast appears only for a load not started by
						// scrolling.
						if (lastActArray.equals("")||lastActArray.equals("null")||lastActArray.length()==0) {

							MyProgress.CancelDialog();

							if (!scrool) {

								try {
									MyProgress.CancelDialog();

									displayToast("No Results for " + VNUM);
								} catch (NullPointerException e) {

									e.printStackTrace();
								}

							}

						} else {

							for (int i = 0; i < lastActArray.length(); i++) {

								JSONObject jsonObject = lastActArray
										.getJSONObject(i);

								String speed = jsonObject.getString("Speed");
								String date = jsonObject.getString("Date");
								String location = jsonObject
										.getString("Location");
								String vStatus = jsonObject
										.getString("Vehicle Status");
								String vNum = jsonObject.getString("Vehicle");

								String showDate = CommonClass.formatDate(date)
										.substring(0, 19);

								// Each entry is appended at the end of all five lists, so index i
								// of every list refers to the same entry; showDate keeps the first
								// 19 characters of the formatted date.
								CommonClass.AspeedArray.add(
										CommonClass.AspeedArray.size(), speed);
								CommonClass.AdateArray.add(
										CommonClass.AdateArray.size(),
										showDate);
								CommonClass.AlocArray.add(
										CommonClass.AlocArray.size(), location);
								CommonClass.vAStatusArray.add(
										CommonClass.vAStatusArray.size(),
										vStatus);
								CommonClass.vANumArray.add(
										CommonClass.vANumArray.size(), vNum);

							}// ENd for

							MyProgress.CancelDialog();

							try {
								LastActAdapter adapter=  new LastActAdapter(getActivity(),
										CommonClass.AspeedArray,
										CommonClass.AdateArray,
										CommonClass.AlocArray,
										CommonClass.vAStatusArray,
										CommonClass.vANumArray);
								lastActView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								
								// Scrolls to 20 rows before the end, e.g. with 40 rows it selects
								// row 20, which is the first row of the page just added when that
								// page was full.
								lastActView.setSelection(CommonClass.vANumArray.size()-20);
							} catch (NullPointerException e) {

								e.printStackTrace();
							}

							if (lastActView.getCount() >= 20) {

								listActivated = "1";

							}

							// Re-arms the scroll listener for the next page only after this page
							// has been bound.
							loadingCOmpleted = "1";
							scrool = false;

						}

					} else {

						scrool = false;

						MyProgress.CancelDialog();
						displayToast("Status 0");

					}

					MyProgress.CancelDialog();
				}

			} catch (JSONException e) {

				// A parse failure also leaves loadingCOmpleted at "0", so paging stops as it does
				// after an empty page.
				MyProgress.CancelDialog();
				scrool = false;
				
				displayToast("Unable to load detail. Please try after Some time");
				e.printStackTrace();
			}
		}

	}// EndLACTtask

	/**
	 * Empties the five lists together so their indexes stay aligned; it runs before page 1 is
	 * fetched.
	 */
	public void clearArraysLast() {

		CommonClass.AspeedArray.clear();
		CommonClass.AdateArray.clear();
		CommonClass.AlocArray.clear();
		CommonClass.vAStatusArray.clear();
		CommonClass.vANumArray.clear();

	}

	// The task's background step calls this too, so from there the toast is posted to the main
	// looper.
	private void displayToast(String msg) {

		CommonClass.displayToast(getActivity(), msg);

	}
}
