/*
 * Tests for location tracking: the Track Me screen starting and stopping GpsService, the service
 * reporting positions to the server or storing them in DBEmVision while offline, and the receivers
 * for connectivity, provider changes and boot. Helpers set the device id and provider states on
 * the shadowed system services, build GpsService through a ServiceController, and read the Track
 * and scan tables back as one string. The "startTracking" and "UserId" preferences are the shared
 * state that the screen, the service and the receivers all read. Timer threads are counted by name
 * to check that on/off cycles and restarts replace timers rather than add them.
 */
package com.valriro;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.model.ScanBean;
import com.model.Track;
import com.valriro.db.DBEmVision;
import com.valriro.services.GpsService;
import com.valriro.services.NotifyGpsDisabled;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class TrackingTest extends FleetTestBase {
	/**
	 * IMEI is a device id the server accepts for tracking; LIVE is the query used with get() to
	 * read back the last reported location for this user and vehicle.
	 */
	private static final String IMEI = "356938035643809", LIVE = "liveLocation?UserId=fleetadmin&VehicleNo=KA35MT1020";
	/**
	 * Created lazily by rows(), or directly in connectingUploadsOfflineData.
	 */
	private DBEmVision db;

	// Online: Track Me on starts GpsService, which reports the current fix; Track Me shows the sync; off stops it.
	@Test
	public void trackMeReportsFixUntilOff() {
		MainActivity main = login("fleetadmin", "fleet123");
		// Passing true enables both providers and sets a network last-known position of
		// 15.4321,76.5432, which the service then reports.
		View v = trackMe(main, IMEI, true);
		v.findViewById(R.id.trackme_on).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GpsService.class.getName(), started.getComponent().getClassName());
		// The screen passes "intravel" as 1 when tracking is turned on.
		assertEquals(1, started.getIntExtra("intravel", 0));
		assertEquals(View.GONE, v.findViewById(R.id.trackme_on).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.trackme_off).getVisibility());
		// The service is built by hand because Robolectric only records startService and does not
		// run the service.
		ServiceController<GpsService> s = start(started);
		waitFor(() -> get(LIVE).contains("\"Lattitude\":\"15.4321\",\"Longitude\":\"76.5432\""));
		// Reopening Track Me while tracking shows the sync block with a date and a time.
		v = trackMe(main, IMEI, true);
		assertEquals(View.VISIBLE, v.findViewById(R.id.linear).getVisibility());
		assertTrue(((TextView) v.findViewById(R.id.date)).length() > 0 && ((TextView) v.findViewById(R.id.time)).length() > 0);
		shadowOf(gps(app)).simulateLocation(fix(15.5, 76.6));
		waitFor(() -> true);
		v.findViewById(R.id.trackme_off).performClick();
		// Turning tracking off records a stop of GpsService and shows the on button again.
		assertEquals(GpsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, v.findViewById(R.id.trackme_on).getVisibility());
		s.destroy();
		// After destroy, the server must show the newer position 15.5,76.6.
		waitFor(() -> get(LIVE).contains("\"Lattitude\":\"15.5\",\"Longitude\":\"76.6\""));
	}

	// On again replaces Track Me's refresh timer, leaving the screen ends it; a second start of GpsService replaces its timer.
	@Test
	public void timersDoNotPileUp() {
		MainActivity main = login("fleetadmin", "fleet123");
		// Baseline count of "Timer-" threads, so threads left over from earlier tests do not
		// affect the checks.
		long n = timers();
		View v = trackMe(main, IMEI, true), on = v.findViewById(R.id.trackme_on), off = v.findViewById(R.id.trackme_off);
		// Two on/off rounds; each on must replace the screen's refresh timer rather than add a
		// second one.
		for (int i = 0; i < 2; i++) {
			on.performClick();
			waitFor(() -> off.getVisibility() == View.VISIBLE);
			off.performClick();
		}
		// After two rounds only one extra timer is left: n + 1, not n + 2.
		waitFor(() -> timers() == n + 1);
		openScreen(main, "Live Vision");
		// Leaving Track Me for Live Vision cancels its timer, bringing the count back to n.
		waitFor(() -> timers() == n);
		// start() already delivers start id 1, and this adds start id 2 on the same service; the
		// count staying at n + 1 shows the service's timer was replaced.
		ServiceController<GpsService> s = start(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		waitFor(() -> timers() == n + 1);
		s.destroy();
	}

	// A device not registered for tracking gets the toast; with location off, the settings prompt and no tracking.
	@Test
	public void trackMeRefusals() {
		MainActivity main = login("fleetadmin", "fleet123");
		// This second device id is not registered, so the server refuses tracking.
		trackMe(main, "356938035643817", true).findViewById(R.id.trackme_on).performClick();
		waitFor(() -> "Imei number not registered".equals(ShadowToast.getTextOfLatestToast()));
		// Passing false turns off both providers, so turning tracking on must prompt for location
		// instead of starting the service.
		View v = trackMe(main, IMEI, false);
		v.findViewById(R.id.trackme_on).performClick();
		waitFor(() -> prompt() != null);
		prompt().getButton(BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// No service start is recorded, and the on button stays visible.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(View.VISIBLE, v.findViewById(R.id.trackme_on).getVisibility());
	}

	// Offline: no fix yet shows the move-around toast; a fix goes to Track, two rows at most, the oldest overwritten.
	@Test
	public void offlineTrackingStoresFix() {
		// Offline means no active network, with both Wi-Fi and mobile reported disconnected.
		offline();
		where(app, true);
		ServiceController<GpsService> s = tracking();
		// With no last-known position yet, the service shows the move-around toast.
		waitFor(() -> "Not able to fetch lat and long values please move around".equals(ShadowToast.getTextOfLatestToast()));
		s.destroy();
		shadowOf(gps(app)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(15.1, 76.1));
		s = tracking();
		// One Track row after the first start; rows() renders it as "1:15.1,76.1 |".
		waitFor(() -> rows().equals("1:15.1,76.1 |"));
		s.destroy();
		// Destroy stores a second row with the same position.
		assertEquals("1:15.1,76.1 2:15.1,76.1 |", rows());
		// A third insert overwrites the oldest row, id 1, so the table keeps at most two rows.
		db.open().insertTrackDetails("", "9.0", "9.0", "0", "fleetadmin");
		assertEquals("1:9.0,9.0 2:15.1,76.1 |", rows());
	}

	// A network connecting uploads stored fixes and pending scans, deleting what was sent (fixes on status "1",
	// scans on "Valid Code").
	@Test
	public void connectingUploadsOfflineData() {
		// Uploading needs the user id and the device id in preferences.
		prefs().edit().putString("UserId", "fleetadmin").putString("imeiNo", IMEI).commit();
		(db = new DBEmVision(app)).open().insertTrackDetails("", "15.7", "76.7", "0", "fleetadmin");
		db.insertScanDetails("t4u9999999", "fleetadmin", "true");
		db.insertScanDetails("t4u1000235", "fleetadmin", "false");
		db.insertScanDetails("t4u1000234", "fleetadmin", "true");
		Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, TYPE_WIFI, 0, true, State.CONNECTED));
		// A connected Wi-Fi broadcast starts the upload of stored positions and pending scans.
		send(connected);
		// The Track part before "|" is empty, so the stored position was deleted; of the scans
		// only t4u1000234 was removed.
		waitFor(() -> rows().equals("| t4u9999999:true t4u1000235:false"));
		assertTrue(get(LIVE).contains("\"Lattitude\":\"15.7\",\"Longitude\":\"76.7\""));
		// With a different device id, the next position is not deleted, while the scan below still
		// is.
		prefs().edit().putString("imeiNo", "000000000000000").commit();
		db.open().insertTrackDetails("", "15.8", "76.8", "0", "fleetadmin");
		db.insertScanDetails("t4u1000234", "fleetadmin", "true");
		send(connected);
		// Row id 2 shows that ids keep counting after the earlier row was deleted.
		waitFor(() -> rows().equals("2:15.8,76.8 | t4u9999999:true t4u1000235:false"));
	}

	// GPS switched off while tracking opens NotifyGpsDisabled; Enable opens the location settings, Cancel closes; both clear "cameup".
	@Test
	public void gpsOffWhileTrackingAsksToEnable() {
		shadowOf(gps(app)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Intent changed = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
		send(changed);
		// With "startTracking" unset, a provider change opens nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		prefs().edit().putBoolean("startTracking", true).commit();
		for (int button : new int[] {BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
			send(changed);
			// The broadcast sets "cameup" to true before the prompt is answered.
			assertTrue(prefs().getBoolean("cameup", false));
			NotifyGpsDisabled notify = next(NotifyGpsDisabled.class);
			AlertDialog d = prompt();
			d.getButton(button).performClick();
			waitFor(() -> true);
			assertFalse(d.isShowing());
			assertTrue(notify.isFinishing());
			// Either button closes the dialog, finishes NotifyGpsDisabled and sets "cameup" back
			// to false.
			assertFalse(prefs().getBoolean("cameup", true));
			Intent opened = shadowOf(app).getNextStartedActivity();
			// Only the positive button opens the location settings; the negative one starts no
			// activity.
			assertEquals(button == BUTTON_POSITIVE ? Settings.ACTION_LOCATION_SOURCE_SETTINGS : null, opened == null ? null : opened.getAction());
		}
	}

	// Boot while tracking starts GpsService again; not tracking, nothing starts.
	@Test
	public void bootWhileTrackingRestartsService() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		send(boot);
		// A boot broadcast without "startTracking" starts no service.
		assertNull(shadowOf(app).getNextStartedService());
		prefs().edit().putBoolean("startTracking", true).commit();
		send(boot);
		assertEquals(GpsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Prepares Track Me: sets the device id on the activity's TelephonyManager, the provider
	 * states on both the activity and application contexts, and a network last-known position,
	 * then returns the view of the fragment in frame_container.
	 */
	private View trackMe(MainActivity main, String imei, boolean located) {
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		where(main, located);
		where(app, located);
		shadowOf(gps(app)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(15.4321, 76.5432));
		openScreen(main, "Track Me");
		return main.getFragmentManager().findFragmentById(R.id.frame_container).getView();
	}

	/**
	 * Sets the GPS and network providers together, so a context has either both providers or
	 * neither.
	 */
	private static void where(Context c, boolean on) {
		shadowOf(gps(c)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(gps(c)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	private static LocationManager gps(Context c) {
		return (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Builds a network-provider location stamped with the current time.
	 */
	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, TYPE_WIFI, 0, false, State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(TYPE_WIFI, ni);
		shadowOf(cm).setNetworkInfo(TYPE_MOBILE, ni);
	}

	/**
	 * Sets the preferences the service reads, then starts it with a plain intent.
	 */
	private ServiceController<GpsService> tracking() {
		prefs().edit().putBoolean("startTracking", true).putString("UserId", "fleetadmin").commit();
		return start(new Intent(app, GpsService.class));
	}

	private ServiceController<GpsService> start(Intent intent) {
		// Runs create and then a single start command with start id 1.
		return Robolectric.buildService(GpsService.class, intent).create().startCommand(0, 1);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		waitFor(() -> true);
	}

	private static long timers() {
		// java.util.Timer names its threads "Timer-" plus a number, so this counts the live
		// timers.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private static AlertDialog prompt() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns the latest alert only while it is showing with the location prompt message,
		// otherwise null, so it can be polled.
		return d != null && d.isShowing() && "Please enable Location Service".equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
	}

	private String rows() {
		try {
			// Reuses one DBEmVision and opens it on each call, creating it on first use.
			DBEmVision d = (db == null ? db = new DBEmVision(app) : db).open();
			String s = "";
			// Each Track row is rendered as "id:lat,long ", then "|", then " details:sync" for
			// each scan, e.g. "1:9.0,9.0 2:15.1,76.1 |".
			for (Track t : d.getAllTrackDetails()) s += t.getId() + ":" + t.getLat() + "," + t.getLongi() + " ";
			s += "|";
			for (ScanBean c : d.getAllScanDetails()) s += " " + c.getDetals() + ":" + c.getSync();
			return s;
		} catch (RuntimeException e) {
			// A RuntimeException while reading returns "busy", which matches no expected string,
			// so a polling wait keeps waiting.
			return "busy";
		}
	}

}
