/*
 * Drives the customer screens through the drawer after logging in against the fleet server
 * replacement. Each test compares what a list, detail view or form shows with what the server
 * answers when queried directly. List rows are reduced to their TextView texts joined by bars, so
 * server records and rendered rows compare as equal lists of strings. open creates one
 * MainActivity lazily and later steps of the same test reuse it. screen reads the fragment in the
 * content frame, and every wait goes through waitFor, which idles the main looper until its
 * condition holds.
 */
package com.valriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class CustomerScreensTest extends FleetTestBase {
	/**
	 * Detail view ids in the same order as KEYS; assertDetails pairs the two arrays by index, so
	 * both must change together.
	 */
	private static final int[] DETAIL = {R.id.txt_customer_name, R.id.txt_companyName, R.id.txt_designation,
			R.id.txt_ariea, R.id.txt_caddress, R.id.txt_location, R.id.txt_mobile_no, R.id.txt_email_id,
			R.id.txt_Last_visit, R.id.txt_visit_status, R.id.txt_lastremarks};
	private static final String[] KEYS = {"CustomerName", "CompanyName", "Designation", "Area", "Address", "City",
			"Mobile", "Email", "Last Visit", "Last Visit Status", "Last Remarks"};
	private MainActivity main;

	/** DashBoard shows the twelve counts the server answers for the user's trucks. */
	@Test
	public void dashBoardShowsServerCounts() throws Exception {
		main = login("fleetadmin", "fleet123");
		assertTrue(screen() instanceof MiningDashBoard);
		JSONObject c = new JSONObject(get("getMiningDashboardFeed?UserId=fleetadmin&VehicleType=TRUCK"))
				.getJSONArray("DashBoardElementCountRoot").getJSONObject(0);
		int[] ids = {R.id.txt_totalAssetCount, R.id.txt_commCount, R.id.txt_noncomm, R.id.txt_tripSheetIssued,
				R.id.txt_tripSheetOpen, R.id.txt_tripSheetClosedp, R.id.txt_ClosedReturnTrip,
				R.id.txt_vehiclesextendedtrip, R.id.txt_vehiclesmodifiedtrip, R.id.txt_dispachedQuantity,
				R.id.txt_recievedQuantity, R.id.txt_inTransaitQuantity};
		String[] keys = {"totalAssetCount", "commCount", "nonComm", "tripsheetIssued", "tripSheetOpen",
				"tripSheetClosed", "ClosedReturnTrip", "vehiclesextendedtrip", "vehiclesmodifiedtrip",
				"dispachedQuantity", "recievedQuantity", "inTransaitQuantity"};
		// The wait ends once the first count is non-empty; the other eleven are then read without
		// waiting.
		waitFor(() -> !text(R.id.txt_totalAssetCount).isEmpty());
		for (int i = 0; i < ids.length; i++) {
			assertEquals(keys[i], c.getString(keys[i]), text(ids[i]));
		}
	}

	/** View Customer lists the customers; Go and the search key show only matches; empty asks. */
	@Test
	public void viewCustomerListsAndSearches() throws Exception {
		ListView list = open("View Customer");
		// The rendered rows must match the server's customers position by position, so the list
		// keeps the server's order.
		assertEquals(rows(customers()), rows(list));
		// The lower-case query here and the upper-case one below both match, so search ignores
		// case. This line checks the Go button path; the next line checks the keyboard search
		// action.
		assertEquals(Arrays.asList("Sandur Steel Works|Meena Rao|9845023456|", "Deccan Minerals|Farhan Ali|9845034567|"),
				search(list, "ballari", true));
		assertEquals(Arrays.asList("Tunga Cement|Kavya Shetty|9845045678|"), search(list, "TUNGA", false));
		// An empty query must not filter: both the Go button and the search action show the prompt
		// toast instead.
		field().setText("");
		main.findViewById(R.id.clearButton).performClick();
		assertEquals("Please Enter Search value", ShadowToast.getTextOfLatestToast());
		// Reset so the next assertion proves the search action shows the toast itself, rather than
		// finding the Go button's earlier one.
		ShadowToast.reset();
		field().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please Enter Search value", ShadowToast.getTextOfLatestToast());
	}

	/** Customer Details shows the customer; its button opens the visit form, which records the visit. */
	@Test
	public void customerDetailsAndVisitFormRecordTheVisit() throws Exception {
		ListView list = open("View Customer");
		// Position 2 is tapped, so the details must match the server's third customer.
		tap(list, 2, CoustmerDetailFragment.class);
		assertDetails(customers().getJSONObject(2));
		main.findViewById(R.id.updateVisit_button).performClick();
		waitFor(() -> screen() instanceof CoustmeUpdateVisit);
		// The form must show the tapped customer's company and the call types the server lists for
		// that customer id.
		Spinner types = assertForm("Deccan Minerals", "C103");
		main.findViewById(R.id.submitButton).performClick();
		// Submitting with empty remarks is rejected by this toast before anything else is checked.
		assertEquals("Please Enter Remarks.", ShadowToast.getTextOfLatestToast());
		// Index 3, the last of the four types, is the status the stored record is later expected
		// to hold.
		types.setSelection(3);
		// Idling lets the spinner's selection callback run before the remarks are typed and
		// submitted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) main.findViewById(R.id.editText_remarks)).setText("Wants 5 more trucks & a GPS demo");
		main.findViewById(R.id.submitButton).performClick();
		// A successful submit returns to the customer list, which must have its adapter again
		// before the next tap.
		waitFor(() -> screen() instanceof CoustmerListing && list(screen()).getAdapter() != null);
		assertEquals("Update Success", ShadowToast.getTextOfLatestToast());
		tap(list(screen()), 2, CoustmerDetailFragment.class);
		// Reread from the server, so these assertions prove the visit was stored there and not
		// only shown on screen.
		JSONObject c = customers().getJSONObject(2);
		assertEquals("Complaint", c.getString("Last Visit Status"));
		assertEquals("Wants 5 more trucks & a GPS demo", c.getString("Last Remarks"));
		// Only non-emptiness is checked, since the stored visit time depends on when the test
		// runs.
		assertFalse(c.getString("Last Visit").isEmpty());
		assertDetails(c);
	}

	/** Update Visit Form lists and searches (Go and search key); a tap opens the form; back shows the real details. */
	@Test
	public void updateVisitFormSearchesAndOpensForm() throws Exception {
		ListView list = open("Update Visit Form");
		assertEquals(rows(customers()), rows(list));
		// Here Go gets the lower-case query and the search key gets the capitalised one, the
		// reverse of the View Customer test.
		assertEquals(Arrays.asList("Tunga Cement|Kavya Shetty|9845045678|"), search(list, "tunga", true));
		assertEquals(Arrays.asList("Sandur Steel Works|Meena Rao|9845023456|", "Deccan Minerals|Farhan Ali|9845034567|"),
				search(list, "Ballari", false));
		// Reopened from the drawer so the tap below works on the full, unfiltered list.
		list = open("Update Visit Form");
		tap(list, 3, CoustmeUpdateVisit.class);
		assertForm("Tunga Cement", "C104");
		// Matching the fourth server record proves the details screen was filled for the tapped
		// customer rather than left empty.
		main.findViewById(R.id.imageView_back).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(screen() instanceof CoustmerDetailFragment);
		assertDetails(customers().getJSONObject(3));
	}

	/** A connection lost after a screen's check, before its task runs, shows the offline toast. */
	@Test
	public void connectionLostBeforeTaskShowsOfflineToast() throws Exception {
		ListView list = open("Update Visit Form");
		tap(list, 1, CoustmeUpdateVisit.class);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo(), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Each AsyncTask execution first clears the active network and restores the wifi entry
		// captured above, then runs the task on its own thread. A screen's connectivity check made
		// before the task starts still passes, and the task itself then finds no active network.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			shadowOf(cm).setActiveNetworkInfo(null);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
			new Thread(r).start();
		});
		((EditText) main.findViewById(R.id.editText_remarks)).setText("Call back");
		// Five task-starting actions: submitting the visit, going back to details and pressing
		// Update Visit, opening each drawer screen, and a search with Go.
		Runnable[] steps = {() -> main.findViewById(R.id.submitButton).performClick(), () -> {
			main.findViewById(R.id.imageView_back).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			main.findViewById(R.id.updateVisit_button).performClick();
		}, () -> openScreen(main, "Update Visit Form"), () -> openScreen(main, "View Customer"), () -> {
			field().setText("tunga");
			main.findViewById(R.id.clearButton).performClick();
		}};
		for (Runnable step : steps) {
			// The active network is restored before each step, so that step's own connectivity
			// check passes again.
			shadowOf(cm).setActiveNetworkInfo(on);
			ShadowToast.reset();
			step.run();
			waitFor(() -> ShadowToast.showedToast("The Internet Connection appears to be offline"));
		}
	}

	/** A customer list request that gets no reply shows "Try Again Later". */
	@Test
	public void unansweredCustomerListShowsTryAgain() throws Exception {
		main = login("fleetadmin", "fleet123");
		// Requests from here on go to a local port with nothing listening, so they cannot reach
		// the server replacement.
		RestUrl.t4u_root = "http://127.0.0.1:1/";
		for (String title : new String[] {"View Customer", "Update Visit Form"}) {
			ShadowToast.reset();
			openScreen(main, title);
			waitFor(() -> "Try Again Later".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/**
	 * Logs in only on first use, so later opens in the same test reuse one MainActivity. It then
	 * waits until the customer list fragment has an adapter.
	 */
	private ListView open(String title) throws Exception {
		if (main == null) {
			main = login("fleetadmin", "fleet123");
		}
		openScreen(main, title);
		waitFor(() -> list(screen()) != null && list(screen()).getAdapter() != null);
		return list(screen());
	}

	private Spinner assertForm(String company, String id) throws Exception {
		assertEquals(company, text(R.id.txt_companyName));
		Spinner types = (Spinner) main.findViewById(R.id.spcalltype);
		List<String> want = new ArrayList<>();
		// The expected types come from the server for this customer id, each followed by a bar
		// because rows renders a one-TextView row that way.
		JSONArray t = new JSONObject(get("getCallTypeFeed?UserId=fleetadmin&CustomerId=" + id)).getJSONArray("CallTypeList");
		for (int i = 0; i < t.length(); i++) {
			want.add(t.getJSONObject(i).getString("Type") + "|");
		}
		// Exactly four types are expected, which is why index 3 picked in the visit test is the
		// last one.
		assertEquals(4, want.size());
		assertEquals(want, rows(types));
		return types;
	}

	private void assertDetails(JSONObject c) throws Exception {
		for (int i = 0; i < DETAIL.length; i++) {
			assertEquals(KEYS[i], c.getString(KEYS[i]), text(DETAIL[i]));
		}
	}

	/**
	 * Done is judged by adapter identity: the search counts as finished once the list holds a
	 * different adapter, so a search that kept the old adapter would time out.
	 */
	private List<String> search(ListView list, String s, boolean go) {
		Object before = list.getAdapter();
		field().setText(s);
		if (go) {
			main.findViewById(R.id.clearButton).performClick();
		} else {
			field().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		}
		waitFor(() -> list.getAdapter() != before);
		return rows(list);
	}

	private void tap(ListView list, int pos, Class<? extends Fragment> next) {
		// The click goes through the shadow, so no layout pass is needed; it then waits until the
		// content frame holds the expected fragment type.
		shadowOf(list).performItemClick(pos);
		waitFor(() -> next.isInstance(screen()));
	}

	private JSONArray customers() throws Exception {
		return new JSONObject(get("customerDetailsFeed?UserId=fleetadmin")).getJSONArray("CustomersCompleteDetails");
	}

	private static List<String> rows(JSONArray a) throws Exception {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i);
			r.add(c.getString("CompanyName") + "|" + c.getString("CustomerName") + "|" + c.getString("Mobile") + "|");
		}
		return r;
	}

	/**
	 * Builds every row with getView and no recycled view, so each row is inflated fresh and read
	 * from its own TextViews.
	 */
	private static List<String> rows(AdapterView<?> v) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			r.add(texts(v.getAdapter().getView(i, null, v)));
		}
		return r;
	}

	/**
	 * Depth first: a TextView gives its text plus a bar, a group concatenates its children, and
	 * any other view adds nothing. A row holding company, name and mobile in three TextViews
	 * becomes company|name|mobile|.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	private Fragment screen() {
		return main.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	private static ListView list(Fragment f) {
		// Returns null until both the fragment and its view exist, which lets waitFor poll before
		// the screen is built.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list_coustmerView);
	}

	private EditText field() {
		return (EditText) main.findViewById(R.id.search);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
