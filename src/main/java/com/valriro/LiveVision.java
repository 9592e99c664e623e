/*
 * Shows a list of vehicle rows (speed, date, location, status and number) fetched from a REST
 * service, either as a paged live feed or as a search by vehicle number. Rows are kept in five
 * parallel lists reached through the CommonClass name, so they outlive this fragment's view and
 * are reused when it is recreated from saved state. onCreateView chooses the first load and wires
 * the Go button, the keyboard search action and an end-of-list scroll trigger, each starting a
 * LiveVisionTask or SearchVehTask. Each task fetches in the background, then on the main thread
 * parses the JSON reply, appends rows not yet listed and sets a fresh VisionAdapter. Paging is
 * gated by start and the string flags listActivated and loadingCOmpleted.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MyProgress;
import com.adapter.VisionAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveVision extends Fragment implements View.OnClickListener {

	private RestUrl resturl;
	EditText searchVnum;
	ListView visionList;

	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * One-based page number sent as PageNo. The scroll listener raises it, and only the Go button
	 * with an empty search box resets it to 1.
	 */
	int start = 1;
	/**
	 * PageSize sent with each feed request. Every assignment keeps it at 20, which matches the
	 * 20-row thresholds in the scroll listener and in onPostExecute.
	 */
	int limit = 20;
	/**
	 * Set to "1" once a feed load leaves at least 20 rows, which enables scroll paging. A
	 * successful search sets it back to "0".
	 */
	String listActivated = "0";
	/**
	 * Starts at "0", so scrolling cannot request a page until the first feed load has succeeded.
	 */
	String loadingCOmpleted = "0";
	Button go;

	String search;

	private CheckNetwork chckNetwork;
	/**
	 * Scratch fields that hold only the values of the most recently parsed row or request.
	 */
	String vStatus, vNum, speed, location, date, showDate, UID, VNUM;

	/**
	 * True while a feed request is marked in flight: it is set in the background step and cleared
	 * when the reply is handled. While it is true, a view restored from saved state does not
	 * rebind the cached rows.
	 */
	boolean refresh = false;
	/**
	 * Marks a feed request started by scrolling, so that an empty page shows no "No Results found"
	 * toast.
	 */
	boolean scroll = false;

	public Activity activity;

	/**
	 * A public no-argument constructor lets the system recreate the fragment. In that case
	 * activity is filled in onCreateView.
	 */
	public LiveVision() {

	}

	/**
	 * Stores the given activity, although onCreateView replaces it with getActivity().
	 */
	public LiveVision(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("Came to onCreateview", "in LiveVision");
		View rootView = inflater.inflate(R.layout.main_activity_t4u, container,
				false);
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		editor = preferences.edit();

		activity = getActivity();

		chckNetwork = new CheckNetwork(getActivity());
		resturl = new RestUrl();

		// ******** Searchview find ***********
		searchVnum = (EditText) rootView.findViewById(R.id.searchvehNum);
		visionList = (ListView) rootView.findViewById(R.id.listItemVision);
		go = (Button) rootView.findViewById(R.id.clearButton);

		// On first creation, a search saved under searchItem is replayed instead of the feed.
		// SearchVehTask reads the saved value only when chkRefresh is "1"; otherwise it searches
		// the text box.
		final String srch = preferences.getString("searchItem", "");
		Log.d("search ", "value   is  in LiveVision :  " + srch);

		Log.e("ONRESU E", "call Sync");
		if (chckNetwork.checkNetwork()) {

			// A fresh creation loads from the network. A restore reuses the lists already held and
			// sends no request.
			if (savedInstanceState == null) {
				if (!srch.equals("")) {

					clearArrays();
					new SearchVehTask().execute();

				} else {

					clearArrays();
					new LiveVisionTask().execute();

				}
			} else {
				if (CommonClass.speedArray.size() > 0 && !refresh) {

					Log.d("Array", "Chek  : " + CommonClass.speedArray.toString());

					visionList.setAdapter(new VisionAdapter(getActivity(),
							CommonClass.speedArray, CommonClass.dateArray,
							CommonClass.locArray, CommonClass.vStatusArray,
							CommonClass.vNumArray));
				}
			}
		} else {
			MyProgress.CancelDialog();
			displayToast("The Internet Connection appears to be offline");
		}

		go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				search = searchVnum.getText().toString().trim();
				Log.d("search", "in  go button  :  " + search);

				if (chckNetwork.checkNetwork()) {

					if (!search.equals("")) {

						clearArrays();
						new SearchVehTask().execute();

					} else {

						// An empty box returns to the live feed from page one and drops the
						// earlier pages.
						clearArrays();
						start = 1;
						limit = 20;
						new LiveVisionTask().execute();

					}
				} else {
					MyProgress.CancelDialog();
					displayToast("The Internet Connection appears to be offline");
				}

			}
		});

		searchVnum.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean handled = false;
				// Unlike the Go button, an empty box here is not redirected to the feed. It is
				// sent as an empty VehicleNo.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					if (chckNetwork.checkNetwork()) {

						new SearchVehTask().execute();

					} else {
						MyProgress.CancelDialog();
						displayToast("The Internet Connection appears to be offline");
					}

					handled = true;
				}
				return handled;
			}
		});

		visionList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Load the next page once the end of the list is reached
				if (listActivated.equals("1")) {
					// Fires when the last row is visible, and lists shorter than 20 rows never
					// page. For example, first=15, visible=5 and total=20 give 20 >= 20, so page 2
					// is requested.
					if (firstVisibleItem + visibleItemCount >= totalItemCount
							&& totalItemCount >= 20) {

						// Allows one page request at a time: it is reset to "0" below when a request
						// is sent and set back to "1" only after a successful load.
						if (loadingCOmpleted.equals("1")) {
							// Incrementing
							start = start + 1;
							// The page size stays 20, as the server counts pages by PageSize; e.g.
							// after 40 rows, the next request is PageNo 3 with PageSize 20.
							limit = 20;
							Log.d("start &", "limit :" + start + " : " + limit);

							if (chckNetwork.checkNetwork()) {

								scroll = true;
								new LiveVisionTask().execute();
								// Setting the flag after execute() works because onPostExecute
								// runs later on this same main thread.
								loadingCOmpleted = "0";

							} else {
								// No request was sent, so the next scroll asks for this page again.
								start = start - 1;
								MyProgress.CancelDialog();
								displayToast("Please chk Network");
							}

						}

					}
				}
			}
		});

		return rootView;
	}

	/**
	 * Empties all five lists together so that they stay index-aligned.
	 */
	public void clearArrays() {

		CommonClass.speedArray.clear();
		CommonClass.dateArray.clear();
		CommonClass.locArray.clear();
		CommonClass.vStatusArray.clear();
		CommonClass.vNumArray.clear();

	}

	// ***************** Display Toast Method ************

	// The tasks' background steps call this too, so from there the toast is posted to the main
	// looper.
	private void displayToast(String msg) {

		CommonClass.displayToast(getActivity(), msg);

	}

	// *****VisionFeed*********
	public class LiveVisionTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			// Set on the background thread and read in onCreateView when the view is restored.
			refresh = true;

			String visionview = null;
			String UID = preferences.getString("UserId", "");
			List<NameValuePair> paramsV = new ArrayList<NameValuePair>();
			// The same three values go both into the URL query string and into paramsV.
			String startS = String.valueOf(start);
			String limitS = String.valueOf(limit);
			paramsV.add(new BasicNameValuePair("UserId", UID));
			paramsV.add(new BasicNameValuePair("PageNo", startS));
			paramsV.add(new BasicNameValuePair("PageSize", limitS));
			Log.e("ONRESU E", "call Sync");
			Log.d("LiveVisionTask-------", "vision passing Values are :" + UID
					+ startS + limitS);

			// The network can drop between the caller's check and this one. The task then returns
			// null, and onPostExecute only closes the dialog.
			if (chckNetwork.checkNetwork()) {

				visionview = resturl.queryRESTurlONline(getActivity(),
						"liveVisionFeed?UserId=" + UID + "&PageNo=" + startS
								+ "&PageSize=" + limitS, "get", paramsV);
			} else {
				MyProgress.CancelDialog();
				displayToast("The Internet Connection appears to be offline");
			}

			return visionview;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (getActivity() != null) {
				MyProgress.show(getActivity(), "", "");
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			MyProgress.CancelDialog();

			// A fragment left while the request ran has no activity and no list to fill.
			if (result != null && getActivity() != null) {

				try {

					JSONObject json = new JSONObject(result);
					if (json.equals("") || json.equals("null")) {
						MyProgress.CancelDialog();
						displayToast("No Results found");
					}

					// Any status other than "1" is treated as a failure reply. A missing status
					// key throws a JSONException, which is handled in the catch below.
					if (json.getString("status").equals("1")) {

						JSONArray visionArray = json
								.getJSONArray("vehicleDetails");

						if (visionArray.equals("") || visionArray.equals("null")
								|| visionArray.length() == 0) {
							MyProgress.CancelDialog();
							if (!scroll) {
								displayToast("No Results found");
							}

						}

						for (int i = 0; i < visionArray.length(); i++) {

							JSONObject jsonObject = visionArray.getJSONObject(i);

							// taking each Json Object and taking the values in
							// that
							// variables

							speed = jsonObject.getString("Speed");
							date = jsonObject.getString("Date");
							location = jsonObject.getString("Location");
							vStatus = jsonObject.getString("Vehicle Status");
							vNum = jsonObject.getString("Vehicle").trim();
							System.out.println("date" + date);

							// The result of formatDate must have at least 19 characters.
							// Characters 0 to 9 become the first line and 11 to 18 the second, and
							// the one at index 10 is dropped.
							String formattedDate = CommonClass.formatDate(date);
							String showDate = formattedDate.substring(0, 10) + "\n"
									+ formattedDate.substring(11, 19);

							// A vehicle number that is already listed is skipped, so a page that
							// repeats a vehicle adds no duplicate row. All five lists gain an
							// entry together or not at all.
							if (!CommonClass.vNumArray.contains(vNum)) {

								CommonClass.speedArray.add(speed);
								CommonClass.dateArray.add(showDate);
								CommonClass.locArray.add(location);
								CommonClass.vStatusArray.add(vStatus);
								CommonClass.vNumArray.add(vNum);

							}

						}

						editor = preferences.edit();
						editor.putString("LiveVision", "1");
						editor.commit();

						refresh = false;
						MyProgress.CancelDialog();
						// A new adapter is set on every page, built over the whole accumulated
						// list.
						visionList.setAdapter(new VisionAdapter(getActivity(),
								CommonClass.speedArray, CommonClass.dateArray,
								CommonClass.locArray, CommonClass.vStatusArray,
								CommonClass.vNumArray));

						// Jumps to the first of the last 20 rows. For example, with 40 rows it
						// selects index 20, the start of page 2.
						visionList.setSelection(CommonClass.vNumArray.size()
								- 20);

						if (visionList.getCount() >= 20) {

							listActivated = "1";

						}

						loadingCOmpleted = "1";
						scroll = false;

					} else {

						// The flags are reset here, but loadingCOmpleted stays as it was, so
						// paging resumes only after a successful load.
						refresh = false;
						scroll = false;
						MyProgress.CancelDialog();
						displayToast("Statuu 0");

					}
				}

				catch (JSONException e) {

					refresh = false;
					scroll = false;
					MyProgress.CancelDialog();
					displayToast("No Details. Found");

					e.printStackTrace();
				}

			}

		}

	}

	// ****Getting Val from Search Vehicle****
	public class SearchVehTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			String searchRes = null;

			// Stored in a field rather than a local, unlike the feed task.
			UID = preferences.getString("UserId", "");

			// "1" marks a stored search to replay. Otherwise the search uses whatever is in the
			// text box.
			if (preferences.getString("chkRefresh", "").equals("1")) {
				Log.d("chkRefresh", "  1");
				VNUM = preferences.getString("searchItem", "");

			} else {
				Log.d("chkRefresh", "  2");
				VNUM = searchVnum.getText().toString().trim();
			}

			List<NameValuePair> paramsS = new ArrayList<NameValuePair>();
			paramsS.add(new BasicNameValuePair("UserId", UID));
			paramsS.add(new BasicNameValuePair("VehicleNo", VNUM));
			Log.d("SearchVehTask-------", "search passing Values are :" + UID
					+ " : " + VNUM);

			if (chckNetwork.checkNetwork()) {

				try {
					// Only the vehicle number is URL-encoded. UTF-8 support is required on every
					// Java platform, so the catch is not reached in practice.
					searchRes = resturl.queryRESTurlONline(getActivity(),
							"searchFeed?UserId=" + UID + "&VehicleNo="
									+ URLEncoder.encode(VNUM, "UTF-8"), "get",
							paramsS);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Both keys are removed after the request, so a saved search is replayed only once
				// and later creations load the live feed.
				editor = preferences.edit();
				editor.remove("searchItem");
				editor.remove("chkRefresh");
				editor.commit();

			} else {
				MyProgress.CancelDialog();
				displayToast("The Internet Connection appears to be offline");
			}

			return searchRes;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			MyProgress.show(getActivity(), "", "");

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null result comes from the offline branch or a failed request; only the progress
			// dialog is closed. The same holds when the fragment was left while the request ran.
			if (result == null || getActivity() == null) {
				MyProgress.CancelDialog();
				return;
			}

			try {

				JSONObject json = new JSONObject(result);

				if (json.getString("status").equals("1")) {

					// A search replaces the list rather than appending to it, even when started
					// from the keyboard without clearing first. Its results come in one reply, so
					// scrolling them loads no feed pages until the feed is loaded again.
					clearArrays();
					listActivated = "0";

					JSONArray searchArray = json
							.getJSONArray("vehicleDetails");

					// An empty array shows the toast, and the loop below then adds nothing. The
					// adapter is still set, so the list shows empty.
					if (searchArray.length() == 0
							|| searchArray.equals("null")) {
						MyProgress.CancelDialog();
						try {
							displayToast("No Results Found");
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

					}

					for (int i = 0; i < searchArray.length(); i++) {

						JSONObject jsonObject = searchArray.getJSONObject(i);

						// taking each Json Object and taking the values in that
						// variables
						speed = jsonObject.getString("Speed");
						date = jsonObject.getString("Date");
						location = jsonObject.getString("Location");
						vStatus = jsonObject.getString("Vehicle Status");
						// Unlike the feed, the vehicle number is not trimmed, and the formatted
						// date stays on one line.
						vNum = jsonObject.getString("Vehicle");

						if (!CommonClass.vNumArray.contains(vNum)) {

							CommonClass.speedArray.add(speed);
							System.out.println("date" + date);
							CommonClass.dateArray.add(CommonClass
									.formatDate(date));
							CommonClass.locArray.add(location);
							CommonClass.vStatusArray.add(vStatus);
							CommonClass.vNumArray.add(vNum);

						}

					}

					MyProgress.CancelDialog();
					visionList.setAdapter(new VisionAdapter(getActivity(),
							CommonClass.speedArray, CommonClass.dateArray,
							CommonClass.locArray, CommonClass.vStatusArray,
							CommonClass.vNumArray));

				} else {

					// A non-"1" status leaves the current lists and adapter untouched.
					MyProgress.CancelDialog();
					displayToast("No Results Found");

				}
			} catch (JSONException e) {

				// A malformed reply closes the dialog but shows no toast, and the list keeps its
				// previous rows.
				MyProgress.CancelDialog();
				e.printStackTrace();

			}

		}

	}

	@Override
	public void onClick(View v) {

	}

}
