package com.valriro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;


import fleetserver.FleetServer;

import java.io.InputStream;
import java.net.URL;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the fleet server replacement for each test, with RestUrl's roots pointed at it, and drives
 * the app's screens as a person and the host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FleetTestBase {
	protected FleetServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = FleetServer.start();
		RestUrl.t4u_root = server.root();
		RestUrl.t4u_rootOMAN = server.omanRoot();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the app's background work and main thread run until done holds. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the app started last, as the host would start it. */
	protected <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getName() + ", got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types the credentials into Login and taps the login image. */
	protected static void typeLogin(Login login, String country, String user, String password) {
		((EditText) login.findViewById(R.id.selectCountry)).setText(country);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
	}

	/** Logs in from the Login screen and returns the MainActivity the app opened. */
	protected MainActivity login(String user, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		typeLogin(login, "Rest of the World ", user, password);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return next(MainActivity.class);
	}

	/** Taps the drawer entry with that title. */
	protected static void openScreen(MainActivity main, String title) {
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (title.equals(((com.model.NavDrawerItem) drawer.getAdapter().getItem(i)).getTitle())) {
				shadowOf(drawer).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no drawer entry " + title);
	}

	/** Steps the drawer's slide, which the host animates only as frames are drawn. */
	protected static void slideDrawer() {
		for (int i = 0; i < 50 && !MainActivity.mDrawerLayout.isDrawerOpen(Gravity.LEFT); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			MainActivity.mDrawerLayout.computeScroll();
		}
	}

	/** Asks the fleet server replacement directly, as another client would. */
	protected String get(String query) {
		try (InputStream in = new URL(server.root() + query).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
