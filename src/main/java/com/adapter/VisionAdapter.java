/*
 * Lists live vehicle entries from five parallel string lists, row i taking index i of speed, date,
 * location, status and number, with the row count taken from speed. Instead of showing the status
 * as text, getView maps it to a colored image. Each row's click handler writes the chosen vehicle
 * number and a chkDisable flag into default SharedPreferences and opens MainActivity's left
 * drawer. Inflating a fresh row also deletes the LiveVision preference.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valriro.CommonClass;
import com.valriro.MainActivity;
import com.valriro.R;

import java.util.ArrayList;

public class VisionAdapter extends BaseAdapter{
	private Context activity;
	private ArrayList<String> speed;
	private ArrayList<String> date;
	private ArrayList<String> location;
	private ArrayList<String> vstatus;
	private ArrayList<String> vnum;
	
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	

	public VisionAdapter(Context activity, ArrayList<String> speed, ArrayList<String> date, ArrayList<String> location, ArrayList<String> vstatus, ArrayList<String> vnum) {
		super();
		this.speed = speed;
		this.date = date;
		this.location = location;
		this.vstatus = vstatus;
		this.vnum = vnum;
		// Preferences are not loaded here; getView fetches them on every call.
		this.activity = activity;
	}

	public VisionAdapter(){
		
	}
	@Override
	public int getCount() {
		return speed.size();
	}

	@Override
	public Object getItem(int position) {
		return speed.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder {
		 TextView speed;
		 TextView date;
		 TextView loc;
		 TextView vstatus;
		 TextView vnum;
		 ImageView image;
		 
		}


	
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder views = null;
		LayoutInflater inflator = ((Activity) activity).getLayoutInflater();
		// preferences and editor are reassigned on each call, and the click listener reads the
		// preferences field when clicked, not the value from this call.
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	 	editor = preferences.edit();
		if (convertView == null) {

			

			views = new ViewHolder();
			convertView = inflator.inflate(R.layout.listitem_main,null);
			
			editor = preferences.edit();
			// Runs only when a new row view is inflated, not when one is reused; commit writes
			// synchronously before the row is filled.
			editor.remove("LiveVision");
			editor.commit();
			
			views.speed = (TextView) convertView.findViewById(R.id.speedLive);
			views.date = (TextView) convertView.findViewById(R.id.dateLive);
			views.loc = (TextView) convertView.findViewById(R.id.addressLive);
			views.vstatus = (TextView) convertView.findViewById(R.id.statusLive);
			views.vnum = (TextView) convertView.findViewById(R.id.vehNumLive);
			views.image = (ImageView) convertView.findViewById(R.id.locImageLive);
			
			convertView.setTag(views);

		
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		try {
			views.speed.setText(speed.get(position));
			views.date.setText(date.get(position));
			views.loc.setText(location.get(position));
			views.vnum.setText(vnum.get(position));
			// Matching is exact and case-sensitive: running gives green, stoppage black, idle
			// blue; any other value, such as Running, leaves the image unchanged, and a null
			// status throws NullPointerException, caught below.
			if(vstatus.get(position).equals("running")) {
				views.image.setImageResource(R.drawable.green);
			}
			else if(vstatus.get(position).equals("stoppage")) {
				views.image.setImageResource(R.drawable.black);
			}
			else if(vstatus.get(position).equals("idle")) {
				views.image.setImageResource(R.drawable.blue);
			}
		
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		// A new listener is set on every bind, replacing the previous one, so a recycled view acts
		// for the position it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				editor = preferences.edit();
				// The vehicle number comes from CommonClass.vNumArray at this position, not from
				// vnum. That array must be in the same order as this adapter's rows.
				editor.putString("VehNum", CommonClass.vNumArray.get(position));
				System.out.println("CommonClass.vNumArray.get(position)"+CommonClass.vNumArray.get(position));
				
				editor.putString("chkDisable", "0");
                editor.commit();
                // The left drawer is opened only while the right drawer is closed.
                if (!MainActivity.mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    MainActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            	
            	MainActivity.mDrawerToggle.isDrawerIndicatorEnabled();
			}
		});
		return convertView;
	}
}
