/*
 * Shows the latest reported position of one vehicle as a single marker on a Google map and
 * refetches it every two minutes while the fragment is resumed. onCreateView reuses or inflates a
 * shared static root view, reads the vehicle number from default shared preferences and, when
 * online on a fresh start, runs LiveLocationTask; onResume schedules repeat runs and onPause
 * cancels them. Each task queries the liveLocation endpoint in the background, then parses the
 * JSON reply, redraws the marker with an info window of location, date and speed, and centres the
 * camera. The "ShowWindow" preference is read and written by both the info window builder and the
 * map click listeners.
 */
package com.valriro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.adapter.MyProgress;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveLocation extends Fragment {

	protected LocationManager locationManager;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private Activity activity;
	protected LocationListener locationListener;
	protected boolean gps_enabled, network_enabled;
	private GoogleMap googleMap;

	/**
	 * Key "VehNum" from default shared preferences; empty when unset. Re-read before each request,
	 * so a change between runs is picked up.
	 */
	String VNUM = "";
	String UID;

	private CheckNetwork chckNetwork;
	private RestUrl resturl;
	private String speed, date, location, longitude, vStatus, latitude, vehicle;

	TextView mdpNumL;

	View view;

	Timer timer;

	protected Context context;

	/**
	 * One MarkerOptions is reused on every refresh; only its position is changed before each
	 * addMarker call.
	 */
	MarkerOptions options = new MarkerOptions();

	Button route;
	View v;
	LayoutInflater inflator;

	/**
	 * Handle to the marker currently on the map, used by the click listeners to show or hide its
	 * info window.
	 */
	Marker marker;
	JSONArray vehicalArray;
	JSONObject liveObject;
	Drawable dPin;

	/**
	 * Static, so it survives across fragment instances and is handed back instead of being rebuilt
	 * whenever inflation fails.
	 */
	private static View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.e("came to ", "LiveLocation");

		// A view can have only one parent, so the cached root is detached from its old container
		// before it is returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		try {
			rootView = inflater
					.inflate(R.layout.live_location_t4u, container, false);
		} catch (InflateException e) {
			/* keep the existing view */
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = preferences.edit();

		chckNetwork = new CheckNetwork(getActivity());
		resturl = new RestUrl();

		VNUM = preferences.getString("VehNum", "");
		System.out.println("vnum" + VNUM);
		// The progress dialog is opened here and closed on every path below: offline, restored
		// state, or any outcome of the task.
		MyProgress.show(getActivity(), "","");

		try {
			mdpNumL = (TextView) rootView.findViewById(R.id.mdpNumLiveLocation);
		} catch (NullPointerException e) {

			e.printStackTrace();
		}

		if (chckNetwork.checkNetwork()) {
			// A restored instance only closes the dialog; the next fetch then comes from the timer
			// set in onResume.
			if (savedInstanceState == null) {
				// A new fragment instance starts with a null marker; it is non-null only when the
				// view is rebuilt on the same instance.
				if (marker != null) {
					Log.d("hide marker", "11");
					marker.hideInfoWindow();
					marker.remove();
				}
				// The refresh control stays disabled until onPostExecute has handled the reply.
				MainActivity.refresh.setClickable(false);
				new LiveLocationTask().execute();
			} else {
				MyProgress.CancelDialog();
			}
		} else {
			MyProgress.CancelDialog();
			displayToast("The Internet Connection appears to be offline");
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("came to ", "onPause");
		// A cancelled Timer cannot be scheduled again, which is why onResume builds a new one
		// each time.
		timer.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Timer for auto refresh
		timer = new Timer();
		// onCreateView starts the first fetch. This timer only repeats it, first after
		// 120000 ms (2 minutes) and then every 2 minutes.
		timer.schedule(new TimerTask() {
			public void run() {
				// An AsyncTask instance can execute only once, so every tick builds a new task.
				new LiveLocationTask().execute();

			}
		}, 120000, 120000);
	}

	public class LiveLocationTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			String locationRes = null;

			// User id and vehicle number are read here, not captured earlier, so each periodic run
			// uses the values stored at that moment.
			UID = preferences.getString("UserId", "");

			VNUM = preferences.getString("VehNum", "");

			List<NameValuePair> paramsS = new ArrayList<NameValuePair>();
			paramsS.add(new BasicNameValuePair("UserId", UID));
			paramsS.add(new BasicNameValuePair("VehicleNo", VNUM));

			Log.d("LiveLocationTask-------","Location passing Values are :" + UID + " : " + VNUM);

			if (chckNetwork.checkNetwork()) {
				try {

					// Only the vehicle number is percent-encoded (UTF-8) in the query string; both
					// values are also passed in paramsS.
					locationRes = resturl.queryRESTurlONline(getActivity(),
							"liveLocation?UserId=" + UID + "&VehicleNo="
									+ URLEncoder.encode(VNUM, "UTF-8"), "get",
							paramsS);
					System.out.println(locationRes);

				} catch (UnsupportedEncodingException e1) {

					e1.printStackTrace();
				}
			} else {
				MyProgress.CancelDialog();
				displayToast("The Internet Connection appears to be offline");
			}

			// Null when the device is offline or the encoding call throws.
			return locationRes;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			System.out.println("VNUM............" + VNUM);

			try {
				// The label shows the vehicle number even when the reply is unusable; a missing
				// label is ignored.
				mdpNumL.setText(VNUM);
			} catch (Exception e) {

			}

			try {
				JSONObject json = new JSONObject(result);

				String Status = json.getString("status");

				if (Status.equals("1")) {

					// vehicleDetails may be a single object or an array; for an array only its
					// first element is used.
					if (json.get("vehicleDetails") instanceof JSONObject) {
						liveObject = json.getJSONObject("vehicleDetails");

						if (liveObject.equals("") || liveObject.equals("null")) {
							MyProgress.CancelDialog();
							try {
								displayToast("No Results of " + VNUM);
							} catch (NullPointerException e) {

								e.printStackTrace();
							}

						}
					} else if (json.get("vehicleDetails") instanceof JSONArray) {
						vehicalArray = json.getJSONArray("vehicleDetails");

						if (vehicalArray.length() == 0) {
							MyProgress.CancelDialog();
							try {
								displayToast("No Results of " + VNUM);
							} catch (NullPointerException e) {

								e.printStackTrace();
							}
						}
						// For an empty array getJSONObject(0) throws JSONException, so the outer
						// catch closes the dialog and re-enables refresh after the toast.
						liveObject = vehicalArray.getJSONObject(0);
					}

				}
				if (Status.equals("1")) {
					// Each getString throws JSONException if its key is absent, ending this pass
					// in the outer catch with no marker drawn.
					speed = liveObject.getString("Speed");
					date = liveObject.getString("Date");
					location = liveObject.getString("Location");
					longitude = liveObject.getString("Longitude");
					vStatus = liveObject.getString("Vehicle Status");
					latitude = liveObject.getString("Lattitude");
					vehicle = liveObject.getString("Vehicle");
					try {
						googleMap = ((MapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
						// clear() removes every marker, so the old marker is already gone from the
						// map here.
						googleMap.clear();
					} catch (NullPointerException e) {
						e.printStackTrace();

					}

				
					Log.d("googleMap ", "is   :  " + googleMap+":"+marker);

					final double lat = Double.parseDouble(latitude);
					final double lon = Double.parseDouble(longitude);
					final LatLng position = new LatLng(lat, lon);
					options.position(position);
					
					Log.d("hide marker", "options ");
					if (marker != null) {
						marker.remove();
					}
					try {
						// The new marker is stored so later clicks and the next refresh act on it.
						marker = googleMap.addMarker(options);
						Log.d("googleMap", "setInfoWindowAdapter  ");
					
						googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
							  @Override
							    public View getInfoWindow(Marker shownMarker) {
								  Log.d("came in", "getInfoWindow" );
							        return null;
							    }						  
							          	
							    @Override
							    public View getInfoContents(Marker shownMarker) {
							    	Log.d("came in", "getInfoContents"+ shownMarker);
							    	
							    	inflator = getActivity().getLayoutInflater();
							        v = inflator.inflate(R.layout.show_location, null);
									// Reads the fields at display time, so the window shows the
									// latest fetched values; only the first 19 characters of the
									// formatted date are kept.
									final String showDate = CommonClass.formatDate(date).substring(0, 19);
									final TextView tvLoc = (TextView) v.findViewById(R.id.locationShow);

									final TextView tvDate = (TextView) v.findViewById(R.id.dateShow);

									final TextView tvSpeed = (TextView) v.findViewById(R.id.speedShow);

									tvLoc.setText("" + location);
									tvDate.setText("" + showDate);
									tvSpeed.setText("" + speed);
									
									Log.d("v  ","is 1 :  "+v);
									
									
									// Building the window stores "0", so a later click handled by
									// the "1" listener hides the window instead of showing it.
									editor = preferences.edit();
									editor.putString("ShowWindow", "0");
									editor.commit();
							        return v;
							    }

						});

					} catch (NullPointerException e) {

						e.printStackTrace();
					}

					// Only one of the two listeners is registered, chosen by the stored value now;
					// for any other value, including the empty default, this pass sets none.
					if (preferences.getString("ShowWindow", "")
							.equals("0")) {

						try {
							googleMap
									.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

										@Override
										public void onMapClick(LatLng punto) {
											Log.d("came in","OnMapClickListener  0");
											marker.hideInfoWindow();

										}
									});
						} catch (NullPointerException e) {

							e.printStackTrace();
						}
					}

					if (preferences.getString("ShowWindow", "")
							.equals("1")) {
						try {

							googleMap
									.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

										@Override
										public void onMapClick(LatLng punto) {
											Log.d("came in","OnMapClickListener 1");
											// Checked again at click time, because showing the
											// window or building its contents may have changed the
											// value since registration.
											if (preferences.getString("ShowWindow", "")
													.equals("0")) {

												marker.hideInfoWindow();
												
											} else {
												marker.showInfoWindow();

												editor = preferences.edit();
												editor.putString("ShowWindow", "0");
												editor.commit();
												
												String showWindow = preferences.getString("ShowWindow", "");
												Log.d("ShowWindow ", "value  : "+showWindow);
											}
										}
									});
						} catch (NullPointerException e) {

							e.printStackTrace();
						}
					}

					try {
						final CameraUpdate updatePosition = CameraUpdateFactory
								.newLatLngZoom(position, 11);
						googleMap.moveCamera(updatePosition);
					} catch (NullPointerException e) {

						e.printStackTrace();
					}
					// Success path: the dialog closes and refresh becomes clickable again.
					MyProgress.CancelDialog();
					MainActivity.refresh.setClickable(true);

				} else {
					// Any status other than "1" is reported as an invalid feed.
					MyProgress.CancelDialog();
					MainActivity.refresh.setClickable(true);
					displayToast("Feed Not Valid");
				}
			} catch (JSONException | NullPointerException e) {
				MyProgress.CancelDialog();
				MainActivity.refresh.setClickable(true);
				e.printStackTrace();
			}
		}
	}

	// The task's background step calls this too, so from there the toast is posted to the main
	// looper.
	private void displayToast(String msg) {
		// Shows msg through the shared CommonClass helper using this fragment's activity.
		CommonClass.displayToast(getActivity(), msg);
	}

}
