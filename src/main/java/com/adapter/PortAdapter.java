/*
 * Shows one row per entry of five parallel string lists, taken by the constructor as name, date,
 * hours, owner and count, where index i of each supplies row i. The name list sets the row count
 * and is what getItem returns. getView inflates the row layout only for a new view, keeps its five
 * TextViews in a ViewHolder set as the tag, and on every call writes the five strings for the
 * position into them.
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

public class PortAdapter extends BaseAdapter{
    private Context activity;
    private ArrayList<String> date;
    private ArrayList<String> name;
    private ArrayList<String> hrs;
    private ArrayList<String> owner;
    private ArrayList<String> num;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;



    /**
     * The name list comes before date here, unlike the field order, so callers must pass the lists
     * in this order.
     */
    public PortAdapter(Context activity ,ArrayList<String> name, ArrayList<String> date, ArrayList<String> hrs,ArrayList<String> owner,ArrayList<String> num){
        super();
        this.date = date;
        this.name = name;
        this.hrs = hrs;
        this.owner = owner;
        this.num = num;

        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = preferences.edit();


    }
    public PortAdapter(){

    }

    @Override
    public int getCount() {
        // Every other list must be at least as long as name, since each is read at the same
        // position.
        return name.size();
    }

    @Override
    public Object getItem(int position) {
        return name.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position; 	
    }

    public class ViewHolder {
        TextView nameText;
        TextView dateText;
        TextView hrsText;
        TextView ownerText;
        TextView numText;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {



        ViewHolder  views = null;
        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflator = ((Activity) activity).getLayoutInflater();
        if (convertView == null) {



            views = new ViewHolder();
            // With a null parent, layout parameters declared on the layout's root are not applied.
            convertView = inflator.inflate(R.layout.listitem_illegal,null);

            views.nameText = (TextView) convertView.findViewById(R.id.portName);
            views.dateText = (TextView) convertView.findViewById(R.id.portDate);
            views.hrsText = (TextView) convertView.findViewById(R.id.portHrs);
            views.ownerText = (TextView) convertView.findViewById(R.id.portOwner);
            views.numText = (TextView) convertView.findViewById(R.id.portCnt);




            convertView.setTag(views); // set data to tag
        } else {
            views = (ViewHolder) convertView.getTag();
        }
        try {
            views.nameText.setText(name.get(position));

            views.dateText.setText(date.get(position));

            views.hrsText.setText(hrs.get(position));

            views.ownerText.setText(owner.get(position));

            views.numText.setText(num.get(position));


        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
