/*
 * Covers the QR and barcode scanner screens and the local storage behind them, after logging in
 * against the fleet server replacement. scan renders a code as a QR matrix, turns it into a
 * grayscale frame, and hands it to the scanner fragment the way a camera preview would. tap clicks
 * a button and returns the toast that follows. Stored scans are read back from the app database as
 * code and sync pairs, so each test states exactly what the scan table must hold.
 */
package com.valriro;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.net.NetworkInfo.DetailedState.DISCONNECTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.model.ScanBean;
import com.valriro.db.DBEmVision;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class ScannerAndStorageTest extends FleetTestBase {
	// Online: a camera frame opens Scanned Details; Send/Save answer Success/Failed; Save stores a valid code as sent.
	@Test
	public void scanSendAndSaveOnline() throws Exception {
		MainActivity main = scanner();
		scan(main, "t4u1000234");
		assertEquals("Scanned Details", ((TextView) main.findViewById(R.id.mytext)).getText().toString());
		assertEquals("Success", tap(main, R.id.btn_send_qr_details));
		// After a Success the screen returns to the scanner, ready for the next frame.
		assertTrue(frame(main) instanceof Barscanning);
		scan(main, "XYZ999");
		assertEquals("Failed", tap(main, R.id.btn_send_qr_details));
		scan(main, "t4u1000235");
		assertEquals("Success", tap(main, R.id.btn_save_qr_details));
		assertTrue(frame(main) instanceof Barscanning);
		scan(main, "t4u0000001");
		assertEquals("Failed", tap(main, R.id.btn_save_qr_details));
		// Only one row remains: online Send stores nothing, and the Save that failed adds none.
		assertEquals("[t4u1000235 false]", scans());
	}

	// A failed request shows "Failed" for Send and Save and stores nothing; Scanned Details survives re-creation.
	@Test
	public void scanFailureAndRecreation() throws Exception {
		MainActivity old = scanner();
		scan(old, "t4u1000234");
		Bundle state = new Bundle();
		// Saves the activity state and rebuilds the activity from it, as the host does on
		// re-creation, then checks the scanned text is still shown.
		new Instrumentation().callActivityOnSaveInstanceState(old, state);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, old.getIntent()).setup(state).get();
		assertEquals("t4u1000234", ((TextView) main.findViewById(R.id.txt_barcode_details)).getText().toString());
		// From here requests go to a local port with nothing listening, so both buttons meet a
		// failed request.
		RestUrl.t4u_root = "http://127.0.0.1:1/";
		assertEquals("Failed", tap(main, R.id.btn_send_qr_details));
		scan(main, "t4u1000235");
		assertEquals("Failed", tap(main, R.id.btn_save_qr_details));
		assertEquals("[]", scans());
	}

	// Offline: a t4u code is stored as pending by Send and by Save (Save closes); any other code is not stored.
	@Test
	public void scanOfflineStoresPendingT4uCodes() throws Exception {
		MainActivity main = scanner();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(null);
		// Clears the active network and marks wifi disconnected, so the app's connectivity checks
		// see no connection.
		cm.setNetworkInfo(TYPE_WIFI, ShadowNetworkInfo.newInstance(DISCONNECTED, TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		scan(main, "t4u1000234");
		main.findViewById(R.id.btn_send_qr_details).performClick();
		// Offline Send keeps the details screen open, while Save below returns to the scanner.
		assertTrue(frame(main) instanceof BarScanningDetails);
		main.findViewById(R.id.btn_save_qr_details).performClick();
		waitFor(() -> frame(main) instanceof Barscanning);
		scan(main, "ABC123");
		main.findViewById(R.id.btn_send_qr_details).performClick();
		main.findViewById(R.id.btn_save_qr_details).performClick();
		// Nothing here signals the end with a toast or a screen change, so one idle pass lets
		// pending work finish before the table is read.
		waitFor(() -> true);
		assertTrue(frame(main) instanceof BarScanningDetails);
		assertEquals("[t4u1000234 true, t4u1000234 true]", scans());
	}

	// A reply written to an app file reads back trimmed; "[]" when empty, "No File Found" when absent.
	@Test
	public void localFileHelpers() {
		// Login serves only as a context for the file helpers, so no login is performed.
		Activity a = Robolectric.buildActivity(Login.class).setup().get();
		RestUrl r = new RestUrl();
		assertEquals("No File Found", r.toreadLocalFile(a, "reply"));
		// The reply is fetched live from the server replacement, then written and read back under
		// the same file name.
		String reply = r.queryRESTurlONline(a, "qrCode?QrCode=t4u1000234", "get", null);
		r.toWriteinLocalFile(a, reply, "reply");
		assertEquals("Valid Code", r.toreadLocalFile(a, "reply"));
		r.toWriteinLocalFile(a, "", "reply");
		assertEquals("[]", r.toreadLocalFile(a, "reply"));
	}

	// Rule: server dates become dd-MM-yyyy hh:mm AM/PM whatever the default locale.
	@Test
	public void setFormatIgnoresLocale() {
		Locale old = Locale.getDefault();
		try {
			// The default locale is switched to Spanish, whose month and AM/PM names differ from
			// English, so a formatter that used the default locale would fail. Hour 14 must still
			// come out as 02 PM.
			Locale.setDefault(new Locale("es"));
			assertEquals("15-12-2026 02:30 PM", CommonClass.formatDate("15-Dec-2026 14:30:00"));
		} finally {
			Locale.setDefault(old);
		}
	}

	// Rule: the scan table grows to 501 rows, then an insert overwrites the oldest.
	@Test
	public void scanTableCap() {
		DBEmVision db = new DBEmVision(app).open();
		// 502 inserts, one past the cap: c0 through c500 fill 501 rows, then c501 overwrites the
		// oldest row, c0.
		for (int i = 0; i < 502; i++) {
			db.insertScanDetails("c" + i, "fleetadmin", "true");
		}
		List<ScanBean> all = db.getAllScanDetails();
		assertEquals(501, all.size());
		// c501 took c0's slot, so it reads first, followed by c1 up to c500 in insert order.
		assertEquals("c501", all.get(0).getDetals());
		assertEquals("c1", all.get(1).getDetals());
		assertEquals("c500", all.get(500).getDetals());
	}

	private MainActivity scanner() {
		MainActivity main = login("fleetadmin", "fleet123");
		openScreen(main, "QR/Bar code scanner");
		// Waits for the fragment's view as well, since scan passes the frame to this fragment and
		// reads its views.
		waitFor(() -> frame(main) instanceof Barscanning && frame(main).getView() != null);
		return main;
	}

	private static Fragment frame(MainActivity main) {
		return main.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	// Hands the scanner a camera frame holding the code as a QR and checks Scanned Details shows it.
	private static void scan(MainActivity main, String code) throws Exception {
		// 200 by 200 is the rendered QR size, and the frame passed on is that many luminance
		// bytes.
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
		int w = m.getWidth(), h = m.getHeight();
		byte[] y = new byte[w * h];
		for (int i = 0; i < y.length; i++) {
			// Row-major luminance: index i is pixel (i % w, i / w), so with w = 200, index 201 is
			// x 1, y 1. Set modules become 0 (black) and the rest 255 (white), as in a camera
			// frame's Y plane.
			y[i] = m.get(i % w, i / w) ? 0 : (byte) 255;
		}
		((Barscanning) frame(main)).onPreviewFrame(y, w, h);
		waitFor(() -> frame(main) instanceof BarScanningDetails && frame(main).getView() != null);
		assertEquals(code, ((TextView) main.findViewById(R.id.txt_barcode_details)).getText().toString());
	}

	private static String tap(MainActivity main, int button) {
		// Counting toasts first makes the wait end on the toast this click causes, not an earlier
		// one.
		int n = ShadowToast.shownToastCount();
		main.findViewById(button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	private String scans() {
		StringBuilder s = new StringBuilder();
		for (ScanBean b : new DBEmVision(app).open().getAllScanDetails()) {
			// Entries are joined with a comma and a space, and an empty table gives "[]", matching
			// the expected strings in the tests.
			s.append(s.length() > 0 ? ", " : "").append(b.getDetals()).append(' ').append(b.getSync());
		}
		return "[" + s + "]";
	}
}
