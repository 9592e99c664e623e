/*
 * Shows one list row per entry of five parallel string lists (speed, date, location, status,
 * number), where index i of each list belongs to row i. The row count comes from the speed list
 * alone, so the other four must hold at least as many entries. getView inflates the row layout
 * only for a new view, caches its five TextViews in a ViewHolder stored as the view's tag, and
 * refills them on every call.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valriro.R;

import java.util.ArrayList;

public class LastActAdapter extends BaseAdapter{
	private Context activity;
	/**
	 * The lists are held by reference, not copied, so later edits by the caller are read on the
	 * next getView.
	 */
	private ArrayList<String> speed;
	private ArrayList<String> date;
	private ArrayList<String> location;
	private ArrayList<String> status;
	private ArrayList<String> num;
	
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	

	public LastActAdapter(Context activity, ArrayList<String> speed, ArrayList<String> date, ArrayList<String> location, ArrayList<String> status, ArrayList<String> num) {
		super();
		this.speed = speed;
		this.date = date;
		this.location = location;
		this.status = status;
		this.num = num;
		this.activity = activity;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		editor = preferences.edit();
	}

	public LastActAdapter(){
		
	}
	@Override
	public int getCount() {
		// Rows are counted from speed only; with speed of size 3 and date of size 2, row 2 throws
		// in date.get(2), the catch below prints it, and the date, location, status and number
		// fields keep whatever the recycled view held.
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
		 
		 
		}



	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder views = null;
		// The context must be an Activity; any other Context throws ClassCastException here,
		// outside the try.
		LayoutInflater inflator = ((Activity) activity).getLayoutInflater();
		if (convertView == null) {

			

			views = new ViewHolder();
			convertView = inflator.inflate(R.layout.listitem_lastact,null);
			
			views.speed = (TextView) convertView.findViewById(R.id.speedLA);
			views.date = (TextView) convertView.findViewById(R.id.dateLA);
			views.loc = (TextView) convertView.findViewById(R.id.addressLA);
			views.vstatus = (TextView) convertView.findViewById(R.id.statusLA);
			views.vnum = (TextView) convertView.findViewById(R.id.vehNumLA);
			
			
			// Storing the holder as the tag lets reused views skip the findViewById lookups.
			convertView.setTag(views);

		
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		try {
			views.speed.setText(speed.get(position));
			views.date.setText(date.get(position));
			views.loc.setText(location.get(position));
			views.vstatus.setText(status.get(position));
			views.vnum.setText(num.get(position));
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
