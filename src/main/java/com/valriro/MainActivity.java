/*
 * Hosts a navigation drawer and a custom action bar, and shows one screen at a time as a fragment
 * in a single container. The drawer lists each entry of CommonClass.nameArray that matches a known
 * title, with an icon. Drawer clicks, the refresh and back icons, launch and resume all go through
 * displayView, which stores the screen state in default SharedPreferences, sets the header
 * controls and replaces the fragment. Fragments call back through AdapterInterface.showScreen,
 * which pushes detail screens onto the back stack. onPause sets an "onpause" flag, onResume uses
 * it to reload the stored screen, and onDestroy clears it.
 */
package com.valriro;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.MenuAdapter;
import com.adapter.NavDrawerListAdapter;
import com.model.AdapterInterface;
import com.model.NavDrawerItem;
import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements AdapterInterface {
	private List<String> menuItems = new ArrayList<String>();
	private List<String> menuIds = new ArrayList<String>();
	private MenuAdapter mAdapter;
	/**
	 * Read from preferences just before sign-out clears them and written back afterwards, so the
	 * value survives sign-out and stays readable through this static field.
	 */
	public static String  synch_date = "";
	
	private List<Integer> menuImages = new ArrayList<Integer>();
	Integer[] mImgArray;
	String[] mStringArray;
	String[] mIdArray;
	/**
	 * Holds the fragment picked by the latest displayView call. A title that matches no branch
	 * leaves the earlier fragment here, so that fragment is committed again. The null branch at
	 * the end is reached only before any title has matched.
	 */
	Fragment fragment = null;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private NavDrawerListAdapter adapter;
	View actionBarView;
	ActionBar actionBar;
	TextView navtitle;
	Drawable topBarDrawable;
	/**
	 * These three are static, so they refer to the views of whichever instance ran onCreate most
	 * recently.
	 */
	public static DrawerLayout mDrawerLayout;
	public static ListView mDrawerList;
	private CharSequence mTitle;
	public static ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;

	// nav drawer title
	private String[] navMenuTitles;

	// nav drawer icons from resources
	private TypedArray navMenuIcons;

	private ArrayList<NavDrawerItem> navDrawerItems;
	private CheckNetwork chckNetwork;

	 ImageView signOut;

	/**
	 * Static like the drawer fields; it is assigned from the inflated navbar view in onCreate.
	 */
	static ImageView refresh;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Starts the monitoring agent on the Application object, not this activity, so it is tied
		// to the process rather than to this screen.
		NewRelic.withApplicationToken("YOUR_NEWRELIC_APP_TOKEN").start(this.getApplication());


		// The editor made here is replaced by a fresh preferences.edit() before each later batch
		// of writes.
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		
		
		chckNetwork=new CheckNetwork(this);
		Log.d("Came to call","MainActivity");

		mTitle = mDrawerTitle = getTitle();
		Log.d("mTitle ","is  : "+mTitle);
		topBarDrawable=getResources().getDrawable(R.drawable.topbar);
		actionBar=getActionBar();

		// Inflated with no parent and installed as the action bar's custom view. It carries the
		// visible heading (navtitle) and the refresh and sign-out icons.
		actionBarView  = getLayoutInflater().inflate(R.layout.navbar, null);
		navtitle=(TextView)actionBarView.findViewById(R.id.mytext);
		refresh=(ImageView)actionBarView.findViewById(R.id.refreshImage);
		signOut=(ImageView)actionBarView.findViewById(R.id.image_view_option);
		actionBar.setCustomView(actionBarView);
		// setDisplayOptions(int) replaces every display flag at once, so it must come before the
		// setters below, which then switch the logo, home and up flags back on and hide the
		// built-in title.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(topBarDrawable);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.nav_menu_icon);

		signOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// synch_date and UserId are read before clear(), because clear() empties every key
				// when the commit runs, including these two.
				synch_date = preferences.getString("synch_date", "");
				editor = preferences.edit();
				String d_username = preferences.getString("UserId", "");
				editor.remove("username"); 
				editor.remove("password");
				editor.remove("CountryName");
				editor.clear(); 
				editor.commit();

				// A second edit writes back only the two saved values, with UserId stored under
				// "d_username". Example: before sign-out UserId is "u1" and synch_date is "s";
				// afterwards only synch_date="s" and d_username="u1" remain.
				editor = preferences.edit(); 
				editor.putString("synch_date", synch_date);
				editor.putString("d_username", d_username);
				editor.commit();
				
				System.out.println(".....d_"+preferences.getString("d_username", ""));
				Intent intent = new Intent(MainActivity.this, Login.class);	
				
				// Opens the login screen with CLEAR_TOP, then System.exit(1) ends the whole
				// process straight after startActivity.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				System.exit(1);
				
			}
		});
		// The back icon comes from the activity layout, not the navbar view. It steps
		// CustomerVisitUpdate to CustomerDetails to View Customer, and does nothing for any other
		// stored item.
		final ImageView back=(ImageView)findViewById(R.id.imageView_back);

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String item = 	preferences.getString("selectedItem", "");
				if(item.equals("CustomerVisitUpdate")){
					refresh.setVisibility(View.VISIBLE);
					signOut.setVisibility(View.VISIBLE);
					editor = preferences.edit();
					editor.putString("chkDisable","0");
					// These writes match what displayView stores for "CustomerDetails", and
					// displayView writes them again when it is called.
					editor.putInt("selectPos",9);
					editor.putString("selectedItem","CustomerDetails");
					editor.commit();

					ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
					backviews.setVisibility(View.GONE);
					displayView("CustomerDetails");
				}else if(item.equals("CustomerDetails")){ 

					editor = preferences.edit();
					editor.putString("chkDisable","0");
					editor.putInt("selectPos",6);
					editor.putString("selectedItem","View Customer");
					editor.commit();
					refresh.setVisibility(View.VISIBLE);
					signOut.setVisibility(View.VISIBLE);
					ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
					backviews.setVisibility(View.GONE);
					navtitle.setText("View Customer");


					displayView("View Customer");

				}
			}
		});

		// Reloads whatever screen is stored. For "Live Location" it first sets ShowWindow to "1".
		// A stored item that matches no displayView branch, such as "Scanned Details", re-commits
		// the previous fragment.
		refresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String value = preferences.getString("selectedItem", "");
				if(value.equals("Live Location")){
					editor = preferences.edit();
					editor.putString("ShowWindow", "1");
					System.out.println("showindow");
					editor.commit();
				}


				displayView(value);
			}
		});

		// This assigns the shared list itself, not a copy, so the loop below reads
		// CommonClass.nameArray directly.
		menuItems= CommonClass.nameArray;
		mStringArray = menuItems.toArray(new String[menuItems.size()]);
		
		menuIds=CommonClass.idArray;
		Log.d("mStringArray"," is : "+menuItems.toString());
		mIdArray = menuIds.toArray(new String[menuIds.size()]);

		// The order sets the icon index used in the loop below: 0 is Live Vision, 6 is DashBoard,
		// 10 is the scanner. Inserting an entry shifts every later index.
		menuImages.add(R.drawable.homeslide);
		menuImages.add(R.drawable.mdpslide);
		menuImages.add(R.drawable.locimagelive);
		menuImages.add(R.drawable.lastactslide);
		menuImages.add(R.drawable.lastcrossslide);
		menuImages.add(R.drawable.illegalslide);
		menuImages.add(R.drawable.dashboard_icon);
		menuImages.add(R.drawable.customer_listing);
		menuImages.add(R.drawable.visit_list);
		menuImages.add(R.drawable.track_me_icon);
		menuImages.add(R.drawable.qr_icon);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		navDrawerItems = new ArrayList<NavDrawerItem>();

		// Names outside the known set are skipped, so navDrawerItems can be shorter than menuItems
		// and its positions can differ. Example: ["DashBoard","X","Track Me"] gives two items with
		// icons 6 and 9. Case-insensitive matches store the canonical title, so "dashboard"
		// becomes "DashBoard".
		for (int i = 0; i < menuItems.size(); i++)
		{
			if(menuItems.get(i).equals("Live Vision")){
				navDrawerItems.add(new NavDrawerItem("Live Vision", menuImages.get(0)));
			}
			else if(menuItems.get(i).equals("MDP Checker")){
				navDrawerItems.add(new NavDrawerItem("MDP Checker",menuImages.get(1)));
			}
			else if(menuItems.get(i).equals("Live Location")){
				navDrawerItems.add(new NavDrawerItem("Live Location",menuImages.get(2)));
			}
			else if(menuItems.get(i).equals("Last 24Hrs Activity")){
				navDrawerItems.add(new NavDrawerItem("Last 24Hrs Activity",menuImages.get(3)));
			}
			else if(menuItems.get(i).equals("Last Cross Border")){
				navDrawerItems.add(new NavDrawerItem("Last Cross Border",menuImages.get(4)));
			}
			else if(menuItems.get(i).equals("Illegal Port Entry")){
				navDrawerItems.add(new NavDrawerItem("Illegal Port Entry",menuImages.get(5)));
			}
			else if(menuItems.get(i).equalsIgnoreCase("DashBoard")){
				navDrawerItems.add(new NavDrawerItem("DashBoard",menuImages.get(6)));
			}
			else if(menuItems.get(i).equals("View Customer")){
				navDrawerItems.add(new NavDrawerItem("View Customer",menuImages.get(7)));
			}
			else if(menuItems.get(i).equals("Update Visit Form")){
				navDrawerItems.add(new NavDrawerItem("Update Visit Form",menuImages.get(8)));
			}
			else if(menuItems.get(i).equalsIgnoreCase("Track Me")){
				navDrawerItems.add(new NavDrawerItem("Track Me",menuImages.get(9)));
			}
			else if(menuItems.get(i).equalsIgnoreCase("QR/Bar code scanner")){
				navDrawerItems.add(new NavDrawerItem("QR/Bar code scanner",menuImages.get(10)));
			}

		}


		// setting the nav drawer list adapter
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);

		// On open, the adapter is refreshed and the options menu rebuilt. On close, only the menu
		// is rebuilt.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				 R.drawable.ic_drawer, R.string.app_name, 
				R.string.app_name) {
			public void onDrawerClosed(View view) {
				Log.d("came to","onDrawerClosed");

				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				Log.d("came to","onDrawerOpened");
				
				adapter.notifyDataSetChanged();
				invalidateOptionsMenu();
			}


			
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		if (savedInstanceState == null) {
			// on first time display view for first nav item
			Log.d("calling","displayView");
			// contains() is case-sensitive, unlike the equalsIgnoreCase in the loop above. A list
			// holding only "dashboard" therefore falls through to Live Vision, and so does a list
			// with neither title.
			if(CommonClass.nameArray.contains("DashBoard")){
				displayView("DashBoard");
			}
				else{
				   displayView("Live Vision");
				}
		} else {
			System.out.println("selected item"+preferences.getString("selectedItem", ""));
			// After a restore, the last screen is taken from preferences rather than from the
			// Bundle.
			displayView(preferences.getString("selectedItem", ""));
		}
	}

	@Override


	protected void onResume() {

		Log.e("ONRESU E", "ONRESU E");
		String 	 value = preferences.getString("selectedItem", "");
		// The flag is set in onPause and cleared only in onDestroy. In this instance it is false
		// from creation until the first pause, and true for every resume after that.
		boolean wasPaused = preferences.getBoolean("onpause", false);
		Log.e("ONRESU E", "ONRESU E"+wasPaused);
		if(wasPaused){
			// Live Location keeps its current fragment and only gets ShowWindow set. The three
			// detail screens are left alone, because their fragments were pushed by showScreen and
			// displayView would rebuild them without the back stack.
			if(value.equals("Live Location")){
				editor = preferences.edit();
				editor.putString("ShowWindow", "1");
				System.out.println("showindow");
				editor.commit();
				
			}
			else if(value.equals("Scanned Details") || value.equals("CustomerVisitUpdate") || value.equals("CustomerDetails")){
				
			}
			else{
				displayView(value);
			}
		
		   
		}
	
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		
		
		editor = preferences.edit();
		// commit() writes synchronously, so the flag is stored before the activity may be stopped.
		editor.putBoolean("onpause", true);
		editor.commit();
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		
		Log.v("Destroy em", "destroyed em");
		
		editor = preferences.edit();
		editor.putBoolean("onpause", false);
		editor.commit();
		super.onDestroy();
	}
	
	/**
	 * Slide menu item click listener
	 * */
	
	private class SlideMenuClickListener implements
	ListView.OnItemClickListener {
		/**
		 * position indexes navDrawerItems, the same list the adapter shows, so the title passed to
		 * displayView is the filtered, canonical one.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d("came to","SlideMenuClickListener");
			Log.d("clicked Pos ","is  :   "+ navDrawerItems.get(position).getTitle());
			// display view for selected nav drawer item
			displayView(navDrawerItems.get(position).getTitle());

			// update selected item and title
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			try {
				// The built-in action bar title is hidden by the display options, so this changes
				// mTitle but not what the user sees. The visible heading is navtitle.
				setTitle(navDrawerItems.get(position).getTitle());
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * super.onBackPressed() is never called, so the back key never pops the fragment back stack
	 * that showScreen fills.
	 */
	@Override
	public void onBackPressed() {
		Log.d("calling onBack","in MainActivity");

	     mDrawerToggle.isDrawerIndicatorEnabled();
		
		// Every screen switch in this class stores "0". While it stays "0", back never finishes
		// the activity and instead opens the left drawer, or closes it when it is open.
		if(preferences.getString("chkDisable","").equals("1")){
			finish();
		}
		else{
			if(!mDrawerLayout.isDrawerOpen(Gravity.LEFT))
			{
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
			else
			{
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
		}
	
	}

	/**
	 * Nothing is inflated, so the menu has no items of its own; returning true still lets it be
	 * shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("Check","onCreateOptionsMenu");
		return true;
	}

	/* *
	 * Called when invalidateOptionsMenu() is triggered
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The drawer toggle gets the first chance at the home icon tap. action_settings is consumed
	 * without any action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// toggle nav drawer on selecting action bar app icon/title
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		Log.d("item.getItemId()","is in onOptionsItemSelected  : "+item.getItemId());
		// Handle action bar actions click
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

				
	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */

	private void displayView(String selectedItem) {
		System.out.println("item"+selectedItem);

		// Only the scanner is locked to portrait. Every other title releases the lock, and the
		// check runs even for titles that match no branch below.
		if(selectedItem.equals("QR/Bar code scanner")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		// Every branch commits its preference writes before touching views. Most branches compare
		// the trimmed title; DashBoard also ignores case, and the last four compare the raw title.
		// selectPos is not unique: 6 covers DashBoard and View Customer, 8 covers
		// CustomerVisitUpdate and the scanner, and 9 covers CustomerDetails and Track Me.
		if (selectedItem.trim().equals("MDP Checker")) {
			editor = preferences.edit();
          editor.putString("chkDisable","0");

			editor.putInt("selectPos",1);
			editor.putBoolean("TrackmeOnFocus",false);
			editor.putString("selectedItem","MDP Checker");

			editor.commit();

			refresh.setVisibility(View.VISIBLE);
			signOut.setVisibility(View.VISIBLE);
			navtitle.setText("MDP Checker");
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.GONE);
			fragment = new MdpChecker();
		} else if(selectedItem.trim().equals("Live Vision")){
			
			editor = preferences.edit();
			editor.putString("chkDisable","0");
			editor.putBoolean("TrackmeOnFocus",false);
			editor.putInt("selectPos",0);
			editor.putString("selectedItem","Live Vision");
			editor.commit();

			navtitle.setText("Live Vision");
			Log.e("Live vision", "Live vision" + selectedItem);
			refresh.setVisibility(View.VISIBLE);

			signOut.setVisibility(View.VISIBLE);
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.GONE);
			
		
			fragment = new LiveVision(MainActivity.this);

			
		} else if (selectedItem.trim().equals("Live Location")) {

			editor = preferences.edit();
			editor.putString("chkDisable","0");
			editor.putBoolean("TrackmeOnFocus",false);
			editor.putInt("selectPos",2);
			editor.putString("selectedItem","Live Location");

			editor.commit();

			refresh.setVisibility(View.VISIBLE);
			signOut.setVisibility(View.VISIBLE);
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.GONE);
			navtitle.setText("Live Location");
			fragment = new LiveLocation();
		} else if (selectedItem.trim().equals("Last 24Hrs Activity")) {

			editor = preferences.edit();
			editor.putString("chkDisable","0");
			editor.putBoolean("TrackmeOnFocus",false);

			editor.putInt("selectPos",3);
			editor.putString("selectedItem","Last 24Hrs Activity");
			editor.commit();

			refresh.setVisibility(View.VISIBLE);

			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.GONE);
			signOut.setVisibility(View.VISIBLE);
			navtitle.setText("Last 24Hrs Activity");
			fragment = new LastActivity();
		} else if (selectedItem.trim().equals("Last Cross Border")) {
			editor = preferences.edit();
			editor.putString("chkDisable","0");
			editor.putBoolean("TrackmeOnFocus",false);

			editor.putInt("selectPos",4);
			editor.putString("selectedItem","Last Cross Border");
			editor.commit();

			refresh.setVisibility(View.VISIBLE);

			signOut.setVisibility(View.VISIBLE);
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.GONE);
			navtitle.setText("Last Cross Border");
			fragment = new LastCrossBorder();
		} else if (selectedItem.trim().equals("Illegal Port Entry")) {
			editor = preferences.edit();
			editor.putString("chkDisable","0");
			editor.putBoolean("TrackmeOnFocus",false);

			editor.putInt("selectPos",5);
			editor.putString("selectedItem","Illegal Port Entry");
			editor.commit();

			refresh.setVisibility(View.VISIBLE);

			signOut.setVisibility(View.VISIBLE);
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.GONE);
			navtitle.setText("Illegal Port Entry");
			fragment = new IllegalPort();
		}
		else if(selectedItem.trim().equalsIgnoreCase("DashBoard"))
		{
			

			editor = preferences.edit();
			editor.putString("chkDisable","0");
			editor.putBoolean("TrackmeOnFocus",false);

			editor.putInt("selectPos",6);
			editor.putString("selectedItem","DashBoard");
			editor.commit();

			refresh.setVisibility(View.VISIBLE);
			signOut.setVisibility(View.VISIBLE);
			navtitle.setText("DashBoard");
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.GONE);




			fragment = new MiningDashBoard();
		}
		else if (selectedItem.trim().equals("View Customer")) {

			editor = preferences.edit();
			editor.putString("chkDisable","0");

			editor.putInt("selectPos",6);
			editor.putBoolean("TrackmeOnFocus",false);
			editor.putString("selectedItem","View Customer");
			editor.commit();

			refresh.setVisibility(View.VISIBLE);
			signOut.setVisibility(View.VISIBLE);
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.GONE);
			navtitle.setText("View Customer");

			fragment = new CoustmerListing();
		} else if (selectedItem.trim().equals("Update Visit Form")) {

			editor = preferences.edit();
			editor.putString("chkDisable","0");
			editor.putBoolean("TrackmeOnFocus",false);
			editor.putInt("selectPos",7);
			editor.putString("selectedItem","Update Visit Form");
			editor.commit();

			refresh.setVisibility(View.VISIBLE);
			signOut.setVisibility(View.VISIBLE);
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);

			backviews.setVisibility(View.GONE);
			navtitle.setText("Update Visit Form");

			fragment = new CustomerVisitUpdateList();
		}
		else if(selectedItem.equals("CustomerDetails")){
			editor = preferences.edit();
			editor.putString("chkDisable","0");
			editor.putBoolean("TrackmeOnFocus",false);

			editor.putInt("selectPos",9);
			editor.putString("selectedItem","CustomerDetails");
			editor.commit();
			// Detail screens hide refresh and sign-out and show the back icon, whose listener in
			// onCreate moves up one level.
			refresh.setVisibility(View.GONE);
			signOut.setVisibility(View.GONE);
			navtitle.setText("View Customer");
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.VISIBLE);
			fragment = new CoustmerDetailFragment();
			
			
		}
		else if(selectedItem.equals("CustomerVisitUpdate")){
			editor = preferences.edit();
			editor.putString("chkDisable","0");
			editor.putInt("selectPos",8);
			editor.putBoolean("TrackmeOnFocus",false);
			editor.putString("selectedItem","CustomerVisitUpdate");
			editor.commit();

			refresh.setVisibility(View.GONE);
			signOut.setVisibility(View.GONE);
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.VISIBLE);
			navtitle.setText("Update Visit Form");
			fragment = new CoustmeUpdateVisit();
		}
		else if(selectedItem.equals("Track Me")){
			// Unlike the other branches, this one leaves TrackmeOnFocus at whatever value it
			// already had.
			editor = preferences.edit();
			editor.putString("chkDisable","0");
			editor.putInt("selectPos",9);
			editor.putString("selectedItem","Track Me");
			editor.commit();

			refresh.setVisibility(View.VISIBLE);
			signOut.setVisibility(View.VISIBLE);
			navtitle.setText("Track Me");
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.GONE);
			fragment = new TrackME();

			
		}else if(selectedItem.equals("QR/Bar code scanner")){

			editor = preferences.edit();
			editor.putString("chkDisable","0");
			editor.putBoolean("TrackmeOnFocus",false);
			editor.putInt("selectPos",8);
			editor.putString("selectedItem","QR/Bar code scanner");
			editor.commit();

			refresh.setVisibility(View.VISIBLE);
			signOut.setVisibility(View.VISIBLE);

			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.GONE);
			navtitle.setText("Barcode Scanning");

			fragment=new Barscanning();
			
			
		}
		

		// replace() without addToBackStack, so drawer screens never stack on each other; each one
		// replaces the last outright.
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
			.replace(R.id.frame_container, fragment).commit();


			// close the drawer
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}

	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	/**
	 * Forwards the new configuration so the drawer toggle can redraw its indicator.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Reached from fragments through AdapterInterface; each branch pushes its fragment onto the
	 * back stack. The "CustomerDetails" branch leaves selectedItem, chkDisable and navtitle
	 * unchanged. A later refresh or resume therefore acts on the previously stored screen.
	 */
	@Override
	public void showScreen(String title) {

		if(title.equals("QR/Bar code scanner")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		
		if(title.equals("CustomerDetails")){
			refresh.setVisibility(View.GONE);
			editor = preferences.edit();
			editor.putBoolean("TrackmeOnFocus",false);
			editor.commit();
			signOut.setVisibility(View.GONE);
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.VISIBLE);
			getFragmentManager().beginTransaction().replace(R.id.frame_container,new CoustmerDetailFragment()).addToBackStack(null).commit();
			
		}
		else if(title.equals("CustomerVisitUpdate")){
			editor = preferences.edit();
			editor.putString("chkDisable","0");
			editor.putInt("selectPos",8);
			editor.putBoolean("TrackmeOnFocus",false);
			editor.putString("selectedItem","CustomerVisitUpdate");
			editor.commit();

			refresh.setVisibility(View.GONE);
			signOut.setVisibility(View.GONE);
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.VISIBLE);
			navtitle.setText("Update Visit Form ");
			backviews.setVisibility(View.VISIBLE);
			getFragmentManager().beginTransaction().replace(R.id.frame_container,new CoustmeUpdateVisit()).addToBackStack(null).commit();

		
		}else if(title.equals("Custmerlisting")){
			editor = preferences.edit();
			editor.putString("chkDisable","0");
			editor.putBoolean("TrackmeOnFocus",false);

			editor.putInt("selectPos",6);
			editor.putString("selectedItem","View Customer");
			editor.commit();

			refresh.setVisibility(View.VISIBLE);
			signOut.setVisibility(View.VISIBLE);
			ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
			backviews.setVisibility(View.GONE);
			navtitle.setText("View Customer");
			getFragmentManager().beginTransaction().replace(R.id.frame_container,new CoustmerListing()).addToBackStack(null).commit();
		}
		else if(title.equals("Finish")){
			
			// Starts a new instance with CLEAR_TOP and NEW_TASK, then finishes this one. The new
			// instance runs onCreate without a Bundle and opens DashBoard or Live Vision.
			Intent intent=new Intent(MainActivity.this,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			MainActivity.this.finish();
		}
	}

	/**
	 * Always pushes BarScanningDetails with the scanned text, whatever title is given; the title
	 * only chooses the orientation. The stored "Scanned Details" matches no displayView branch and
	 * is skipped by onResume, so the pushed fragment stays in place. selectPos 11 is used by no
	 * other screen here.
	 */
	@Override
	public void showScreen(String title,String scannedText) {
		if(title.equals("QR/Bar code scanner")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		editor = preferences.edit();
		editor.putString("chkDisable","0");
		editor.putInt("selectPos",11);
		editor.putBoolean("TrackmeOnFocus",false);
		editor.putString("selectedItem","Scanned Details");
		editor.commit();

		refresh.setVisibility(View.GONE);
		signOut.setVisibility(View.VISIBLE);

		ImageView  backviews=(ImageView)findViewById(R.id.imageView_back);
		backviews.setVisibility(View.GONE);
		navtitle.setText("Scanned Details");
		
		getFragmentManager().beginTransaction().replace(R.id.frame_container,new BarScanningDetails(scannedText)).addToBackStack(null).commit();
		
	}
}
