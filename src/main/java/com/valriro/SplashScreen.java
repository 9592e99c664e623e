/*
 * Shows a splash layout, then opens the Login activity about two seconds later. onCreate resets
 * the "onpause" preference to false, starts Crashlytics, and launches a thread that counts up in
 * 100 ms sleeps and starts Login from its finally block. LoginTask sends uname and pass to the
 * validateUser endpoint through RestUrl and appends menu names from the response to the static
 * lists in CommonClass.
 */
package com.valriro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {

	private RestUrl resturl;
	private CheckNetwork chckNetwork;
	public Activity activity;
	String uname, pass;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen_t4u);

		activity = this;

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();

		Crashlytics.start(this);

		// commit writes synchronously, so the cleared flag is stored before the splash thread
		// starts.
		editor.putBoolean("onpause", false);
		editor.commit();

		chckNetwork = new CheckNetwork(SplashScreen.this);
		resturl = new RestUrl();

		Thread welcomeThread = new Thread() {

			int wait = 0;

			@Override
			public void run() {
				try {
					super.run();

					// Twenty sleeps of 100 ms give the 2000 ms delay, with wait starting at 0 as a
					// field of this thread object.
					while (wait < 2000) {
						sleep(100);
						wait += 100;
					}
				} catch (Exception e) {
					System.out.println("EXc=" + e);
				} finally {
					// Because this runs in finally, Login opens and the splash finishes even when
					// the sleep is interrupted.
					Intent signIn = new Intent(SplashScreen.this, Login.class);
					startActivity(signIn);
					finish();
				}
			}
		};
		welcomeThread.start();

	}

	private void displayToast(String str) {

		Toast toast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// task for login

	public class LoginTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			String response = null;
			List<NameValuePair> paramsL = new ArrayList<NameValuePair>();
			paramsL.add(new BasicNameValuePair("UserId", uname));
			paramsL.add(new BasicNameValuePair("Password", pass));
			if (chckNetwork.checkNetwork()) {
				// The credentials travel in the GET query string, because paramsL is not sent for
				// a "get" call.
				response = resturl.queryRESTurlONline(activity, "validateUser?"
						+ "UserId=" + uname + "&Password=" + pass, "get",
						paramsL);
			} else {
				displayToast("Please Chk Network");
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObjrt = new JSONObject(result);
				JSONArray menuDetailsArray = jsonObjrt
						.getJSONArray("buttonDetails");

				// Added before the server's entries, so "Live Vision" precedes them in nameArray,
				// and only this entry gets an id in idArray.
				CommonClass.nameArray.add("Live Vision");
				CommonClass.idArray.add("0");
				
				for (int i = 0; i < menuDetailsArray.length(); i++) {
					JSONObject jsonObject = menuDetailsArray.getJSONObject(i);
					CommonClass.nameArray.add(jsonObject.getString("Name"));
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing "buttonDetails" key is only printed here, and any
				// entries already appended stay in the lists.
				e.printStackTrace();
			}
		}

	}

}
