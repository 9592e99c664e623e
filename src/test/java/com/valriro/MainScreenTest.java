/*
 * Checks the main screen after logging in through the fleet server replacement. The tests cover
 * the drawer entries each user gets and their order, which fragment opens first, and how the
 * custom action bar's title, refresh, back and sign-out views behave. They also check that the
 * device back key opens the drawer. Helpers read the fragment in the content frame, views inside
 * the action bar's custom view, and the drawer as title=icon-name pairs.
 */
package com.valriro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.model.NavDrawerItem;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MainScreenTest extends FleetTestBase {
	private static Fragment screen(MainActivity m) {
		return m.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	private static View bar(MainActivity m, int id) {
		return m.getActionBar().getCustomView().findViewById(id);
	}

	private static String title(MainActivity m) {
		return ((TextView) bar(m, R.id.mytext)).getText().toString();
	}

	/**
	 * Icons are compared by resource entry name, so the expected strings do not depend on
	 * generated id values.
	 */
	private static String drawer(MainActivity m) {
		ListView l = m.findViewById(R.id.list_slidermenu);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++) {
			NavDrawerItem it = (NavDrawerItem) l.getItemAtPosition(i);
			items.add(it.getTitle() + "=" + m.getResources().getResourceEntryName(it.getIcon()));
		}
		return items.toString();
	}

	// The drawer lists exactly the user's screens with their icons; first screen DashBoard if the user has it, else Live Vision
	@Test
	public void drawerAndFirstScreen() {
		MainActivity main = login("fleetadmin", "fleet123");
		// The whole list is compared as one string, so order, titles and icons must all match.
		assertEquals("[Live Vision=homeslide, DashBoard=dashboard_icon, View Customer=customer_listing, Update Visit Form=visit_list, "
				+ "MDP Checker=mdpslide, Live Location=locimagelive, Last 24Hrs Activity=lastactslide, Last Cross Border=lastcrossslide, "
				+ "Illegal Port Entry=illegalslide, Track Me=track_me_icon, QR/Bar code scanner=qr_icon]", drawer(main));
		assertTrue(screen(main) instanceof MiningDashBoard);
		assertEquals("DashBoard", title(main));
		// a fresh Login: saved credentials would log fleetadmin in again beside the typed user
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		main = login("fieldviewer", "view123");
		assertEquals("[Live Vision=homeslide, MDP Checker=mdpslide, Live Location=locimagelive, Last 24Hrs Activity=lastactslide, "
				+ "Last Cross Border=lastcrossslide, Illegal Port Entry=illegalslide, View Customer=customer_listing, Track Me=track_me_icon]", drawer(main));
		assertTrue(screen(main) instanceof LiveVision);
		assertEquals("Live Vision", title(main));
	}

	// A drawer entry shows its screen and title; refresh rebuilds it as a new instance
	@Test
	public void drawerEntryAndRefresh() {
		MainActivity main = login("fleetadmin", "fleet123");
		openScreen(main, "MDP Checker");
		Fragment f = screen(main);
		assertTrue(f instanceof MdpChecker);
		assertEquals("MDP Checker", title(main));
		// f is captured before the click, so the wait can tell the rebuilt fragment from the old
		// one by identity.
		bar(main, R.id.refreshImage).performClick();
		waitFor(() -> screen(main) != f);
		assertTrue(screen(main) instanceof MdpChecker);
	}

	// The bar's back leaves the detail screens: visit form -> customer details -> customer list
	@Test
	public void barBackLeavesDetailScreens() {
		MainActivity main = login("fleetadmin", "fleet123");
		openScreen(main, "View Customer");
		ListView list = main.findViewById(R.id.list_coustmerView);
		// Four rows means the server's customers have loaded, so the tap below hits a real row.
		waitFor(() -> list.getCount() == 4);
		shadowOf(list).performItemClick(1);
		waitFor(() -> screen(main) instanceof CoustmerDetailFragment);
		// The back arrow is shown on detail screens; the end of this test checks it is gone again
		// on the list.
		assertEquals(View.VISIBLE, bar(main, R.id.imageView_back).getVisibility());
		main.findViewById(R.id.updateVisit_button).performClick();
		waitFor(() -> screen(main) instanceof CoustmeUpdateVisit);
		bar(main, R.id.imageView_back).performClick();
		waitFor(() -> screen(main) instanceof CoustmerDetailFragment);
		bar(main, R.id.imageView_back).performClick();
		waitFor(() -> screen(main) instanceof CoustmerListing);
		assertEquals("View Customer", title(main));
		assertEquals(View.GONE, bar(main, R.id.imageView_back).getVisibility());
	}

	// The device's back key opens the drawer
	@Test
	public void backKeyOpensDrawer() {
		MainActivity main = login("fleetadmin", "fleet123");
		main.onBackPressed();
		// The open state is read only after the slide has been stepped, since it turns true only
		// when the slide finishes.
		slideDrawer();
		assertTrue(MainActivity.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
		// The activity must stay alive, because back opened the drawer instead of finishing.
		assertFalse(main.isFinishing());
	}

	// Sign out keeps only the sync date and last user id, starts Login, then System.exit(1)
	@Test
	public void signOut() {
		MainActivity main = login("fleetadmin", "fleet123");
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
		// A sync date is stored first so the test can show that sign-out keeps it while clearing
		// the rest.
		p.edit().putString("synch_date", "01-Jan-2024 10:00:00").commit();
		int[] exit = {-1};
		// A real System.exit would end the test JVM, so this security manager records the status
		// and throws instead. checkPermission is left empty so everything else the test does stays
		// allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException();
			}
		});
		try {
			bar(main, R.id.image_view_option).performClick();
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(1, exit[0]);
		// getAll must hold exactly these two entries, so every other saved preference, credentials
		// included, was removed.
		assertEquals(Map.of("synch_date", "01-Jan-2024 10:00:00", "d_username", "fleetadmin"), p.getAll());
		// Login must be the next started activity; next throws otherwise.
		next(Login.class);
	}
}
