/*
 * Fills a spinner with CallType entries. Both the closed view and every drop-down row go through
 * getRow. getRow inflates the layout given at construction only when no recycled view is offered,
 * then writes the item's type text into its spinnerText view.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.model.CallType;
import com.valriro.R;

import java.util.ArrayList;

public class CallTypeDropdown extends ArrayAdapter<CallType> {
	/**
	 * Used for both closed and drop-down rows, so this layout must contain a TextView with the id
	 * spinnerText.
	 */
	private int layoutResource;

	public CallTypeDropdown(Context context, int layoutResource, ArrayList<CallType> list_type) {
		super(context, layoutResource, list_type);
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	private View getRow(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
		}
		TextView spinnerText = (TextView) convertView.findViewById(R.id.spinnerText);
		spinnerText.setText(getItem(position).getType());
		return convertView;
	}

}
