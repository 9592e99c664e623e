/*
 * Shows a login form, or logs in automatically with credentials saved by an earlier successful
 * login, and on success opens MainActivity. onCreate chooses between the form (showView) and the
 * waiting view (hideView) from the "logout" flag and the stored "userName"/"passWord". Either path
 * starts InitTaskLogin, which reads the UserName and Password fields that onCreate or
 * signinDetails set before it starts. The task sends a validateUser GET, builds the shared menu
 * lists in CommonClass from the reply, saves the user's preferences, and then finishes this
 * activity. On any failure the task brings the form back.
 */
package com.valriro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.MyProgress;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

	EditText selectCntry, user, pass, empty;
	ImageView login, clear;

	/**
	 * UserName and Password are shared with InitTaskLogin, so they must hold the values to send
	 * before each execute() call.
	 */
	String UserName, Password, unameA, passA, countryName;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private CheckNetwork chckNetwork;
	private RestUrl resturl;
	public Activity activity;
	LinearLayout showView;
	RelativeLayout emptyLayout, hideView;
	/**
	 * Labels offered by the country picker; the picked label is written into the field as it
	 * stands, including any trailing space, and saved under "CountryName".
	 */
	String countryNames[] = {"Rest of the World ", "OMAN"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_page_t4u);
		activity = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		editor = preferences.edit();

		chckNetwork = new CheckNetwork(this);
		resturl = new RestUrl();

		Locale locale = new Locale("en_US");
		Locale.setDefault(locale);

		System.err.println("abc" + Locale.getDefault().getDisplayLanguage());

		selectCntry = (EditText) findViewById(R.id.selectCountry);
		login = (ImageView) findViewById(R.id.loginButton);
		clear = (ImageView) findViewById(R.id.clearButtonL);
		user = (EditText) findViewById(R.id.username);
		pass = (EditText) findViewById(R.id.password);

		hideView = (RelativeLayout) findViewById(R.id.hideView);
		showView = (LinearLayout) findViewById(R.id.showView);
		int orientation = this.getRequestedOrientation();

		Log.e("orientation ", "is  : " + orientation + ":" + unameA + " :"
				+ passA);

		// Clears the "onpause" flag every time the activity is created.
		editor = preferences.edit();
		editor.putBoolean("onpause", false);
		editor.commit();

		UserName = preferences.getString("userName", "");
		Password = preferences.getString("passWord", "");

		selectCntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The adapter only maps the tapped index back to its label, e.g. item 1 gives
				// "OMAN".
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						activity, android.R.layout.simple_spinner_item, countryNames);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setItems(countryNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

						selectCntry.setText("" + adapter.getItem(item));
						countryName = selectCntry.getText().toString();
						editor = preferences.edit();
						editor.putString("CountryName", countryName);
						editor.commit();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// The logout flag works only once: it is cleared here, so this launch shows the form even
		// when credentials are saved, but the next launch logs in automatically again.
		if (preferences.getBoolean("logout", false)) {
			editor = preferences.edit();
			editor.putBoolean("logout", false);
			editor.commit();
			showView.setVisibility(View.VISIBLE);
			hideView.setVisibility(View.GONE);
		} else {
			// If either stored value is empty, the user must type credentials into the form.
			if (UserName.equals("") || Password.equals("")) {
				showView.setVisibility(View.VISIBLE);
				hideView.setVisibility(View.GONE);
			} else {
				// Saved credentials: log in automatically
				hideView.setVisibility(View.VISIBLE);
				showView.setVisibility(View.GONE);

				if (chckNetwork.checkNetwork()) {
					new InitTaskLogin().execute();
				} else {
					// Offline: the auto-login is abandoned and the form is shown instead.
					showView.setVisibility(View.VISIBLE);
					hideView.setVisibility(View.GONE);
					displayToast("The Internet Connection appears to be offline");
				}
			}
		}

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				signinDetails();
			}
		});

		pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					signinDetails();
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});

		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				user.setText("");
				pass.setText("");
			}
		});
	}

	/**
	 * Validates the trimmed fields and then starts the login task. Example: a user name of "  "
	 * trims to "", which shows "Please Enter Values" and starts nothing. The country is only
	 * required to be non-empty; it is not sent with the login.
	 */
	private void signinDetails() {
		if (chckNetwork.checkNetwork()) {
			UserName = user.getText().toString().trim();
			Password = pass.getText().toString().trim();
			countryName = selectCntry.getText().toString().trim();
			if (UserName.equals("") || Password.equals("") || countryName.equals("")) {

				displayToast("Please Enter Values");

			} else {

				if (chckNetwork.checkNetwork()) {
					new InitTaskLogin().execute();
				} else {
					displayToast("The Internet Connection appears to be offline");
				}
			}
		} else {
			displayToast("The Internet Connection appears to be offline");
		}
	}

	@Override
	protected void onResume() {

		// Each time the activity comes to the foreground, the default locale and the resource
		// configuration are set to English before super.onResume().
		Locale locale = new Locale("en");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		super.onResume();
	}

	// The login task's background work calls this too, so from there the toast is posted to the
	// main looper.
	private void displayToast(String msg) {
		Log.e("display Msg", "in toast");
		CommonClass.displayToast(activity, msg);
	}

	/**
	 * Runs onPreExecute and onPostExecute on the main thread and doInBackground off it; the
	 * progress dialog is shown first and dismissed on every exit path of onPostExecute.
	 */
	public class InitTaskLogin extends AsyncTask<Context, Integer, String> {

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(Context... params) {
			String response = null;

			// These pairs carry the same two values that are also placed in the query string
			// below.
			List<NameValuePair> paramsL = new ArrayList<NameValuePair>();
			paramsL.add(new BasicNameValuePair("UserId", UserName));
			paramsL.add(new BasicNameValuePair("Password", Password));
			Log.d("login-------", "Login Values are :" + UserName);

			if (chckNetwork.checkNetwork()) {
				System.out.println(URLEncoder.encode(UserName));

				// The one-argument URLEncoder.encode is deprecated (hence the suppression) and
				// uses the platform default charset; e.g. "a b&c" becomes "a+b%26c".
				response = resturl.queryRESTurlONline(activity,
						"validateUser?UserId=" + URLEncoder.encode(UserName)
						+ "&Password=" + URLEncoder.encode(Password), "get",
						paramsL);
				System.out.println("loging" + response);
			} else {
				// If the network drops after onCreate's check, the task returns null, and
				// onPostExecute then restores the form with "Please try Agian".
				MyProgress.CancelDialog();
				displayToast("The Internet Connection appears to be offline");
			}

			return response;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			MyProgress.show(activity, "", "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					Log.d("json", "json  " + result + " : " + json);
					if (json.equals("") || json.equals("null")) {
						MyProgress.CancelDialog();
						displayToast("Login Failed");

					}

					// getString throws JSONException for a missing key, so a reply without
					// "status" or "message" ends in the catch below.
					String Status = json.getString("status");
					String Message = json.getString("message");

					// Only the status "1" counts as success; any other value shows the server's
					// message.
					if (Status.equals("1")) {

						String Userid = json.getString("userId");
						// The name values are discarded, but a missing key still throws and turns
						// the login into the catch path.
						json.getString("firstName");
						json.getString("lastName");
						JSONArray menuDetails = json
								.getJSONArray("buttonDetails");

						Log.d("Userid ", "is  : " + Userid);
						// Both lists are rebuilt together so that index i in nameArray matches
						// index i in idArray, with "Live Vision"/"0" always first. Example:
						// buttonDetails [{"Name":"Mining DashBoard","ID":"7"}] gives names ["Live
						// Vision","DashBoard"] and ids ["0","7"].
						CommonClass.nameArray.clear();
						CommonClass.idArray.clear();

						CommonClass.nameArray.add("Live Vision");
						CommonClass.idArray.add("0");
						for (int i = 0; i < menuDetails.length(); i++) {
							JSONObject jsonObject = menuDetails
									.getJSONObject(i);
							// Three server names, matched case-insensitively, are replaced by
							// shorter labels; any other name is added unchanged.
							if (jsonObject.getString("Name").equalsIgnoreCase(
									"Mining DashBoard")) {
								CommonClass.nameArray.add("DashBoard");
								CommonClass.idArray.add(jsonObject
										.getString("ID"));
							} else if (jsonObject.getString("Name")
									.equalsIgnoreCase("View Customer Screen")) {
								CommonClass.nameArray.add("View Customer");
								CommonClass.idArray.add(jsonObject
										.getString("ID"));
							} else if (jsonObject.getString("Name")
									.equalsIgnoreCase(
											"Update Visit Form Screen")) {
								CommonClass.nameArray.add("Update Visit Form");
								CommonClass.idArray.add(jsonObject
										.getString("ID"));
							} else {
								CommonClass.nameArray.add(jsonObject
										.getString("Name"));
								CommonClass.idArray.add(jsonObject
										.getString("ID"));
							}

						}

						// Saving userName/passWord here is what lets the next onCreate log in
						// without the form; UserId is what MdpChecker later sends.
						editor = preferences.edit();

						editor.putString("UserId", Userid);
						editor.putString("chkDisable", "1");
						editor.putString("callFromLogin", "1");

						editor.putString("userName", UserName);
						editor.putString("passWord", Password);
						editor.commit();

						System.out.println(".....d_"
								+ preferences.getString("d_username", ""));

						System.out.println("...." + Userid);
						System.out.println(preferences.getString(
								"d_username", "").equals(Userid));
						// A different user logged in: reset sync state
						if (!preferences.getString("d_username", "").equals(
								Userid)) {
							editor = preferences.edit();
							editor.putString("synch_date", "");
							editor.putBoolean("startTracking", false);
							editor.commit();

						} else {
							System.err.println("sync date "
									+ preferences.getString("synch_date", ""));
						}

						MyProgress.CancelDialog();
						Intent intent = new Intent(activity, MainActivity.class);
						startActivity(intent);
						// finish() removes the login screen from the back stack, so Back from
						// MainActivity does not return to it.
						finish();
					} else {
						MyProgress.CancelDialog();
						// The form must be shown again because an auto-login attempt had it
						// hidden.
						showView.setVisibility(View.VISIBLE);
						hideView.setVisibility(View.GONE);
						displayToast("" + Message);

					}
					MyProgress.CancelDialog();
				} catch (JSONException e) {
					MyProgress.CancelDialog();
					// The form is restored only when both credentials are non-empty.
					if (!UserName.equals("") && !Password.equals("")) {
						showView.setVisibility(View.VISIBLE);
						hideView.setVisibility(View.GONE);
					}
					displayToast("Please try Agian");
					e.printStackTrace();
				}
			} else {
				MyProgress.CancelDialog();
				// A null response (offline or no reply) brings back the form.
				showView.setVisibility(View.VISIBLE);
				hideView.setVisibility(View.GONE);
				displayToast("Please try Agian");
			}
		}
	}

}
