/*
 * Reads the user list from the stub data file and prints each credential pair. It launches the
 * activity the package manager reports as the launcher, then follows each started activity by
 * building it from its recorded intent. Dumping a screen walks the decor view depth first,
 * printing visible text, the hints of empty fields, and the content descriptions of clickable
 * views. The login outcome is decided by whichever comes first: a started activity or a new toast.
 */
package com.valriro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the fleet server replacement, then the app from its launcher activity on a phone whose
 * network is connected, as Robolectric hosts it. Prints the Login screen and who may log in; with
 * -Duser=... -Dpassword=... it logs in and prints the main screen, or what Login shows when it refuses.
 */
public class AppStart extends FleetTestBase {
	@Test
	public void start() throws Exception {
		JSONArray users = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/fleet-data.json")), "UTF-8")).getJSONArray("users");
		System.out.println("Fleet server replacement at " + server.root());
		for (int i = 0; i < users.length(); i++) {
			System.out.println("  user id " + users.getJSONObject(i).getString("userId") + "  password " + users.getJSONObject(i).getString("password"));
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is resolved by name from the intent, so the run follows whatever
		// activity the manifest marks as launcher.
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(splash);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Login login = next(Login.class);
		show(login);
		String user = System.getProperty("user"), password = System.getProperty("password");
		if (user != null && password != null) {
			// Counting toasts first lets the wait below tell a new refusal toast from any toast
			// shown earlier.
			int toasts = ShadowToast.shownToastCount();
			typeLogin(login, "Rest of the World ", user, password);
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
			if (shadowOf(app).peekNextStartedActivity() == null) {
				System.out.println("Login shows: " + ShadowToast.getTextOfLatestToast());
				show(login);
				return;
			}
			MainActivity main = next(MainActivity.class);
			// Waiting for the fragment's view, then sleeping and idling once more, gives the first
			// screen's background work time to post its results before the dump.
			waitFor(() -> main.getFragmentManager().findFragmentById(R.id.frame_container).getView() != null);
			Thread.sleep(1000);
			waitFor(() -> true);
			show(main);
		}
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty TextView prints its hint in brackets, so blank input fields still show what
			// they ask for.
			System.out.println(indent + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view.isClickable() && view.getContentDescription() != null) {
			System.out.println(indent + "(" + view.getContentDescription() + ")");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
