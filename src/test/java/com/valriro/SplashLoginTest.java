/*
 * Robolectric tests for the splash and login screens. Each test builds the activity, drives its
 * widgets or preferences, then checks toasts, the next started activity and the default shared
 * preferences. Server replies come from whatever RestUrl.t4u_root points to, and two tests point
 * it at an unreachable local address so that requests fail. Waits on background work go through
 * waitFor from FleetTestBase, and next() picks up the activity that was started.
 */
package com.valriro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class SplashLoginTest extends FleetTestBase {
	/**
	 * Reads a TextView by id and returns its text as a plain String, so assertions can compare
	 * strings.
	 */
	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// The launcher activity shows the splash layout, then opens Login and finishes
	@Test
	public void splashOpensLogin() throws Exception {
		// Resolves the launcher intent from the package, so the test builds whatever activity the
		// app launches without naming its class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The splash content view is itself a single TextView, which is why the root view is cast
		// directly.
		assertEquals("Fleet Vision", ((TextView) shadowOf(splash).getContentView()).getText().toString());
		// Nothing has been started right after setup, which shows that Login is opened later and
		// not during creation.
		assertNull(shadowOf(app).peekNextStartedActivity());
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		next(Login.class);
		assertTrue(splash.isFinishing());
	}

	// OMAN picked in the country dialog, login by the password's Done key: menu, UserId, MainActivity
	@Test
	public void omanLoginWithDoneKey() {
		// The login below still succeeds with this unreachable root, so the OMAN choice does not
		// send its login through t4u_root.
		RestUrl.t4u_root = "http://127.0.0.1:1/";
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.selectCountry).performClick();
		// Item index 1 of the country list is the entry labelled OMAN, as the next assertion
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("OMAN", text(login, R.id.selectCountry));
		((EditText) login.findViewById(R.id.username)).setText("fieldviewer");
		((EditText) login.findViewById(R.id.password)).setText("view123");
		((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Only the password field's Done action is used, with no button click, so that action
		// alone must trigger the login.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(login.isFinishing());
		// A successful login stores the typed user name under "UserId".
		assertEquals("fieldviewer", PreferenceManager.getDefaultSharedPreferences(app).getString("UserId", ""));
		// The slider menu of the opened MainActivity lists 8 entries after this login.
		assertEquals(8, ((ListView) next(MainActivity.class).findViewById(R.id.list_slidermenu)).getCount());
	}

	// Empty field, wrong password (server's message), clear image
	@Test
	public void loginErrorsAndClear() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// An empty password is refused locally with a toast, before any request is made.
		typeLogin(login, "Rest of the World ", "fleetadmin", "");
		assertEquals("Please Enter Values", ShadowToast.getTextOfLatestToast());
		// A wrong password does reach the server, and the reply's message becomes the toast.
		typeLogin(login, "Rest of the World ", "fleetadmin", "wrong");
		waitFor(() -> "Invalid UserId or Password".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).peekNextStartedActivity());
		login.findViewById(R.id.clearButtonL).performClick();
		// Concatenating both fields and comparing the result to "" checks that the clear image
		// emptied each one.
		assertEquals("", text(login, R.id.username) + text(login, R.id.password));
	}

	// Saved credentials log in by themselves; only a user other than the last resets sync date and tracking
	@Test
	public void savedCredentialsAndUserSwitch() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
		// Two passes: first the last user ("d_username") matches the saved login, then it is a
		// different user.
		for (String last : new String[] {"fleetadmin", "fieldviewer"}) {
			p.edit().putString("userName", "fleetadmin").putString("passWord", "fleet123").putString("d_username", last)
					.putString("synch_date", "01-Jan-2024 10:00:00").putBoolean("startTracking", true).commit();
			// With "userName" and "passWord" saved, setup alone logs in and opens MainActivity
			// with no typing.
			Robolectric.buildActivity(Login.class).setup();
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			boolean same = last.equals("fleetadmin");
			// For the same user the sync date is kept; for another user it is reset to "".
			assertEquals(same ? "01-Jan-2024 10:00:00" : "", p.getString("synch_date", null));
			// The default passed is the opposite of the expected value, so the check also fails if
			// the key was removed rather than set.
			assertEquals(same, p.getBoolean("startTracking", !same));
		}
	}

	// Saved credentials the server now refuses, or a login the server never answers, give the form back
	@Test
	public void refusedOrUnansweredLoginShowsForm() {
		// Saved credentials whose password the server now refuses.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userName", "fleetadmin").putString("passWord", "old").commit();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		waitFor(() -> "Invalid UserId or Password".equals(ShadowToast.getTextOfLatestToast()));
		// A visible showView means the form is shown again for manual entry.
		assertEquals(View.VISIBLE, login.findViewById(R.id.showView).getVisibility());
		RestUrl.t4u_root = "http://127.0.0.1:1/";
		Login unanswered = Robolectric.buildActivity(Login.class).setup().get();
		// An unanswered request ends with this toast, not with the server's message.
		waitFor(() -> "Please try Agian".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must be dismissed when the request fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, unanswered.findViewById(R.id.showView).getVisibility());
	}

	// The network drops before the login's background work runs: the offline toast, the dialog closed
	@Test
	public void networkDropsBeforeLoginRuns() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network and Wi-Fi reported disconnected, set after setup so Login was created
		// while online.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Runs the login task directly, so its background step is the one that meets the offline
		// state.
		login.new InitTaskLogin().execute();
		waitFor(() -> ShadowToast.showedToast("The Internet Connection appears to be offline"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
