/*
 * Binds a list of Coustmer objects to rows of a customer layout, filling three TextViews per row
 * with the company name, customer name and mobile of the item at that position. Row views are
 * inflated once and reused through a ViewHolder kept as the view's tag. getItem returns the
 * Coustmer itself, while getItemId is just the position.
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

import com.model.Coustmer;
import com.valriro.R;

import java.util.ArrayList;

public class LastVisitCustomerListAdapter extends BaseAdapter{
	private Context activity;
	private ArrayList<Coustmer> list_items;
	
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	

	public LastVisitCustomerListAdapter(Context activity,ArrayList<Coustmer> list_items ) {
		super();
		// The list is kept by reference, so the row count follows its current size.
		this.list_items = list_items;
		
		this.activity = activity;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		editor = preferences.edit();
	}

	@Override
	public int getCount() {
		return list_items.size();
	}

	@Override
	public Object getItem(int position) {
		return list_items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder {
		 TextView company;
		 TextView c_name;
		 TextView mobile;
		
		 
		 
		}



	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder views = null;
		// The context must be an Activity for this cast; a plain Context throws ClassCastException
		// outside the try.
		LayoutInflater inflator = ((Activity) activity).getLayoutInflater();
		if (convertView == null) {

			

			views = new ViewHolder();
			convertView = inflator.inflate(R.layout.snippet_coustmerview_layout,null);
			
		
			views.company = (TextView) convertView.findViewById(R.id.coustmer_company);
			views.mobile = (TextView) convertView.findViewById(R.id.ph_no) ;
			views.c_name = (TextView) convertView.findViewById(R.id.coustmer_name);
		
			
			convertView.setTag(views);

		
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		// An exception here, such as a null element, is printed and the row is returned with the
		// unset fields still showing what the recycled view last held.
		try {
			views.company.setText(list_items.get(position).getCompanyName());
			views.c_name.setText(list_items.get(position).getCustomerName());
			views.mobile.setText(list_items.get(position).getMobile());
			
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
