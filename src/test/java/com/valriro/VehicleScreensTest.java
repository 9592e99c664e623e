/*
 * Tests for the vehicle screens opened from the slider menu: Live Vision paging and search, MDP
 * Checker, Last Cross Border, Illegal Port Entry, Live Location's map and Last 24Hrs Activity,
 * plus re-creation, failed requests and losing the network. Each test logs in, stores the chosen
 * vehicle in the "VehNum" preference, opens a screen by its menu title, and settles until no
 * dialog is showing. Rows are read by asking the list's adapter for a fresh view at each index,
 * and assertTexts compares TextView texts given as id/text pairs. Paging is driven by calling the
 * list's scroll listener with the last row visible.
 */
package com.valriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class VehicleScreensTest extends FleetTestBase {
	/**
	 * The MainActivity that open(), select() and the assertions act on; set by start(), or by the
	 * controller in screensComeBack.
	 */
	private MainActivity main;

	// Live Vision (rows, icons, paging to 23 then an empty page, search by Go and keyboard, empty Go reloads, tap selects) and MDP Checker for the tapped vehicle.
	@Test
	public void liveVision() {
		start("fleetadmin", "fleet123");
		open("Live Vision");
		ListView list = main.findViewById(R.id.listItemVision);
		// The first feed page holds 20 rows.
		assertEquals(20, list.getCount());
		// A row shows number, speed, date and time on two lines, place, and a status icon
		// resource.
		assertRow(list, 0, "KA35MT1001", "36", "15-12-2026\n08:00 AM", "Kurugodu", R.drawable.green);
		assertRow(list, 1, "KA35MT1003", "0", "15-12-2026\n07:55 AM", "Toranagallu", R.drawable.black);
		assertRow(list, 5, "KA35MT1022", "0", "15-12-2026\n06:44 AM", "Sandur", R.drawable.blue);
		// Scrolling to the last row loads the next page: 3 more rows, for 23 in all.
		scrollToEnd(list);
		assertEquals(23, list.getCount());
		assertRow(list, 22, "KA35MT1012", "0", "12-12-2026\n10:12 AM", "Sandur", R.drawable.blue);
		int toasts = ShadowToast.shownToastCount();
		// The next page is empty, so the count stays at 23 and no toast is shown.
		scrollToEnd(list);
		assertEquals(23, list.getCount());
		assertEquals(toasts, ShadowToast.shownToastCount());
		EditText field = main.findViewById(R.id.searchvehNum);
		field.setText("KA35");
		// The clear button runs a search for the typed text; "KA35" matches all 23 loaded rows.
		main.findViewById(R.id.clearButton).performClick();
		settle();
		assertEquals(23, list.getCount());
		Dialog shown = ShadowDialog.getLatestDialog();
		scrollToEnd(list);
		// The same latest dialog means no new progress dialog, so no feed request was made.
		assertSame("scrolling search results asks for no feed page", shown, ShadowDialog.getLatestDialog());
		field.setText("102");
		main.findViewById(R.id.clearButton).performClick();
		settle();
		// "102" matches four vehicles, listed in this order.
		assertEquals(Arrays.asList("KA35MT1023", "KA35MT1022", "KA35MT1021", "KA35MT1020"), vehicles(list));
		field.setText("1003");
		// The keyboard's search action runs the same search.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(1, list.getCount());
		// A search result row shows date and time on one line, unlike a feed row.
		assertRow(list, 0, "KA35MT1003", "0", "15-12-2026 07:55 AM", "Toranagallu", R.drawable.black);
		field.setText("");
		// An empty field with the button reloads the feed, back to the 20-row first page.
		main.findViewById(R.id.clearButton).performClick();
		settle();
		assertEquals(20, list.getCount());
		assertEquals("KA35MT1002", vehicles(list).get(3));
		// Tapping a row stores its vehicle under "VehNum", which MDP Checker then reads.
		row(list, 3).performClick();
		assertEquals("KA35MT1002", PreferenceManager.getDefaultSharedPreferences(app).getString("VehNum", ""));
		slideDrawer();
		assertTrue(MainActivity.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
		open("MDP Checker");
		assertTexts(main, R.id.mdpNum, "KA35MT1002", R.id.mdpNo, "MDP/SDR/2026/0412", R.id.validFrom, "15-12-2026 05:00 AM",
				R.id.validTo, "17-12-2026 05:00 AM", R.id.fromPlace, "Sandur", R.id.toPlace, "Ballari", R.id.talukText, "Sandur");
	}

	// The latest crossing and the illegal port entries of the selected vehicle.
	@Test
	public void crossBorderAndPorts() {
		start("fleetadmin", "fleet123");
		// Only writes "VehNum"; the next opened screen reads it.
		select("KA35MT1001");
		open("Last Cross Border");
		assertTexts(main, R.id.mdpNuM, "KA35MT1001", R.id.mdpDate, "13-12-2026 09:45 AM", R.id.mdpLoc, "Kurugodu",
				R.id.mdpName, "Ramesh Transport", R.id.mdpCnt, "9845007007");
		open("Illegal Port Entry");
		assertTexts(main, R.id.vehNUMI, "KA35MT1001");
		ListView list = main.findViewById(R.id.listitemPort);
		// Two port entries for this vehicle; the second row is checked on fewer fields.
		assertEquals(2, list.getCount());
		assertTexts(row(list, 0), R.id.portName, "Karwar Port", R.id.portDate, "11-12-2026 07:30 AM", R.id.portHrs, "5.5",
				R.id.portOwner, "Ramesh Transport", R.id.portCnt, "9845007007");
		assertTexts(row(list, 1), R.id.portName, "Belekeri Port", R.id.portDate, "12-12-2026 10:00 PM", R.id.portHrs, "8.25");
	}

	// Live Location (one marker, camera at zoom 11, info window; refresh shows a newly reported position) and Last 24Hrs Activity (20 rows, 24 after scrolling, an empty page adds nothing).
	@Test
	public void liveLocationAndLast24() throws Exception {
		start("fleetadmin", "fleet123");
		select("KA35MT1020");
		open("Live Location");
		assertTexts(main, R.id.mdpNumLiveLocation, "KA35MT1020");
		// The single marker and the camera sit at the reported position, at zoom 11.
		assertMap(15.2689, 76.3909, "Hosapete", "15-12-2026 04:40 AM", "0");
		get("locationData?imeiNo=356938035643809&lat=15.345&lon=76.836&speed=40&date=2026-12-15%2009:00:00");
		// A new position is reported to the server first, then refresh redraws the map with it.
		MainActivity.refresh.performClick();
		settle();
		assertMap(15.345, 76.836, "Near Kurugodu", "15-12-2026 09:00 AM", "40");
		select("KA35MT1001");
		open("Last 24Hrs Activity");
		ListView list = main.findViewById(R.id.listitemLastact);
		assertEquals(20, list.getCount());
		assertTexts(row(list, 0), R.id.vehNumLA, "KA35MT1001", R.id.speedLA, "36", R.id.dateLA, "15-12-2026 08:00 AM", R.id.addressLA, "Kurugodu", R.id.statusLA, "running");
		scrollToEnd(list);
		// Scrolling loads 4 more rows, for 24; a further scroll gets an empty page and adds no
		// rows and no toast.
		assertEquals(24, list.getCount());
		assertTexts(row(list, 23), R.id.dateLA, "14-12-2026 09:00 AM", R.id.addressLA, "Hospet Mines Yard");
		int toasts = ShadowToast.shownToastCount();
		scrollToEnd(list);
		assertEquals(24, list.getCount());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	// MDP Checker and Last 24Hrs Activity with nothing to show: a vehicle without permits or reports.
	@Test
	public void nothingToShow() {
		start("fieldviewer", "view123");
		select("KA36LR2001");
		open("MDP Checker");
		assertEquals("No Details for KA36LR2001", ShadowToast.getTextOfLatestToast());
		// With no permit, the screen still shows the vehicle number, and mdpNo stays empty.
		assertTexts(main, R.id.mdpNum, "KA36LR2001", R.id.mdpNo, "");
		select("KA36LR2002");
		open("Last 24Hrs Activity");
		assertEquals("No Results for KA36LR2002", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) main.findViewById(R.id.listitemLastact)).getCount());
	}

	// Re-creation restores Live Vision; Live Location's 2-minute refresh runs again after a pause and resume.
	@Test
	public void screensComeBack() {
		login("fleetadmin", "fleet123");
		// Builds MainActivity through a controller so it can be recreated, paused and resumed.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		open("Live Vision");
		// After recreate, main points at the new instance, and Live Vision must show its 20 rows
		// again.
		main = c.recreate().get();
		settle();
		assertEquals(20, ((ListView) main.findViewById(R.id.listItemVision)).getCount());
		select("KA35MT1020");
		open("Live Location");
		c.pause().resume();
		((LiveLocation) main.getFragmentManager().findFragmentById(R.id.frame_container)).timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0);
	}

	// A failed request (and Live Location's status 0) closes the progress dialog without a crash; refresh works again.
	@Test
	public void failedRequests() {
		start("fleetadmin", "fleet123");
		select("KA36LR2001");
		open("Live Location");
		// This vehicle's Live Location reply carries status 0 and is shown as this toast.
		assertEquals("Feed Not Valid", ShadowToast.getTextOfLatestToast());
		assertTrue(MainActivity.refresh.isClickable());
		// From here every request fails; opening each screen must not crash, and refresh must stay
		// clickable.
		RestUrl.t4u_root = "http://127.0.0.1:1/";
		for (String screen : new String[] {"DashBoard", "MDP Checker", "Illegal Port Entry", "Live Location"}) {
			open(screen);
		}
		assertTrue(MainActivity.refresh.isClickable());
	}

	// The network drops after a screen has started its request: the background step shows the offline toast.
	@Test
	public void offlineOnceStarted() throws Exception {
		start("fleetadmin", "fleet123");
		select("KA35MT1001");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo(), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		for (String screen : new String[] {"DashBoard", "Live Vision", "MDP Checker", "Live Location", "Last 24Hrs Activity",
				"Last Cross Border", "Illegal Port Entry"}) {
			// A latch blocks the serial AsyncTask executor, so the screen's task queues behind it
			// and runs only after the network is switched off.
			CountDownLatch hold = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					// Capped at 15 seconds so a failing run does not hang.
					hold.await(15, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			});
			openScreen(main, screen);
			shadowOf(cm).setActiveNetworkInfo(null);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
			// Records the toast count before release, so the wait can detect a new toast.
			int toasts = ShadowToast.shownToastCount();
			hold.countDown();
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals(screen, "The Internet Connection appears to be offline", ShadowToast.getTextOfLatestToast());
			settle();
			// Restores the saved network state before the next screen.
			shadowOf(cm).setActiveNetworkInfo(net);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		}
	}

	private void start(String user, String password) {
		main = login(user, password);
		settle();
	}

	private void select(String vehicle) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("VehNum", vehicle).commit();
	}

	private void open(String title) {
		openScreen(main, title);
		settle();
	}

	private static void settle() {
		// Runs queued main-looper work, then waits until no dialog is showing.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
	}

	private static void scrollToEnd(ListView list) {
		int n = list.getCount();
		// Reports the last row as visible to the list's scroll listener, which is how a screen
		// detects the end and loads the next page.
		shadowOf(list).getOnScrollListener().onScroll(list, n - 1, 1, n);
		settle();
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row view from the adapter, so rows that are not on screen can still be
		// read.
		return list.getAdapter().getView(i, null, list);
	}

	private static List<String> vehicles(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			out.add(((TextView) row(list, i).findViewById(R.id.vehNumLive)).getText().toString());
		}
		return out;
	}

	private static void assertRow(ListView list, int i, String vehicle, String speed, String date, String location, int icon) {
		View row = row(list, i);
		assertTexts(row, R.id.vehNumLive, vehicle, R.id.speedLive, speed, R.id.dateLive, date, R.id.addressLive, location);
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.locImageLive)).getDrawable()).getCreatedFromResId());
	}

	private static void assertTexts(Object in, Object... idText) {
		for (int i = 0; i < idText.length; i += 2) {
			// An activity is searched through its window's decor view.
			View root = in instanceof View ? (View) in : ((MainActivity) in).getWindow().getDecorView();
			assertEquals(idText[i + 1], ((TextView) root.findViewById((Integer) idText[i])).getText().toString());
		}
	}

	private void assertMap(double lat, double lon, String location, String date, String speed) {
		GoogleMap map = ((MapFragment) main.getFragmentManager().findFragmentById(R.id.frame_container)
				.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.getMarkers().size());
		LatLng at = map.getMarkers().get(0).getPosition(), camera = map.getCameraTarget();
		// Marker position, camera target and zoom are compared as one list, so a mismatch shows
		// all five values.
		assertEquals(Arrays.asList(lat, lon, lat, lon, 11f), Arrays.asList(at.latitude, at.longitude, camera.latitude, camera.longitude, map.getCameraZoom()));
		// Opening the info window creates the view whose texts are checked next.
		map.getMarkers().get(0).showInfoWindow();
		assertTexts(map.getInfoWindowView(), R.id.locationShow, location, R.id.dateShow, date, R.id.speedShow, speed);
	}
}
