/*
 * Shows a mining dashboard of twelve counts for the trucks of the user id stored in preferences.
 * onCreateView inflates the layout, binds the text views through init, and starts DashBoardTask
 * when a network is present on first creation. The task shows a progress dialog and requests the
 * feed from RestUrl on a background thread. On the main thread it copies the fields of the
 * returned JSON array into the bound views. Every path through the task, whether success, empty
 * result or parse failure, ends by dismissing the MyProgress dialog.
 */
package com.valriro;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adapter.MyProgress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is to display the Mining dash board.
 *
 */
public class MiningDashBoard extends Fragment {
    private CheckNetwork chckNetwork;
    private RestUrl resturl;
    /**
     * The background step reads the "UserId" key from these preferences, so they must be assigned
     * before DashBoardTask is executed, as onCreateView does.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Bound by init from the inflated layout; onPostExecute writes into them, so init has to run
     * before the task can finish.
     */
    private TextView recievedQuantity, inTransaitQuantity, dispachedQuantity,
            commCount, tripsheetIssued, closedReturnTrip, tripSheetOpen,
            totalAssetCount, nonComm, tripSheetClosed, vehiclesextendedtrip,
            vehiclesmodifiedtrip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mining_dashboard, container,
                false);
        init(rootView);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        chckNetwork = new CheckNetwork(getActivity());
        resturl = new RestUrl();

        if (chckNetwork.checkNetwork()) {
            // A non-null bundle means the fragment is being recreated, and then no new request is
            // made.
            if (savedInstanceState == null) {
                new DashBoardTask().execute();
            }
        } else {
            // Dismisses any dialog still open, since no task will run to close it.
            MyProgress.CancelDialog();
            displayToast("The Internet Connection appears to be offline");
        }

        return rootView;
    }



    private void init(View rootView) {
        commCount = (TextView) rootView.findViewById(R.id.txt_commCount);
        tripSheetOpen = (TextView) rootView.findViewById(R.id.txt_tripSheetOpen);
        recievedQuantity = (TextView) rootView.findViewById(R.id.txt_recievedQuantity);
        nonComm = (TextView) rootView.findViewById(R.id.txt_noncomm);
        tripsheetIssued = (TextView) rootView.findViewById(R.id.txt_tripSheetIssued);
        vehiclesmodifiedtrip = (TextView) rootView.findViewById(R.id.txt_vehiclesmodifiedtrip);
        dispachedQuantity = (TextView) rootView.findViewById(R.id.txt_dispachedQuantity);
        totalAssetCount = (TextView) rootView.findViewById(R.id.txt_totalAssetCount);
        closedReturnTrip = (TextView) rootView.findViewById(R.id.txt_ClosedReturnTrip);
        tripSheetClosed = (TextView) rootView.findViewById(R.id.txt_tripSheetClosedp);
        inTransaitQuantity = (TextView) rootView.findViewById(R.id.txt_inTransaitQuantity);
        vehiclesextendedtrip = (TextView) rootView.findViewById(R.id.txt_vehiclesextendedtrip);
    }

    // task loading the dashboard counts
    public class DashBoardTask extends AsyncTask<Context, Integer, String> {
        String userId;

        @Override
        protected void onPreExecute() {
            // The dialog needs an attached activity; if there is none the task runs without a
            // dialog.
            if (getActivity() != null) {
                MyProgress.show(getActivity(), "", "");
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Context... params) {
            String dashBoardRes = null;
            List<NameValuePair> paramsS = new ArrayList<NameValuePair>();
            // A missing key yields an empty id, which is still sent, giving
            // "UserId=&VehicleType=TRUCK".
            userId = preferences.getString("UserId", "");
            paramsS.add(new BasicNameValuePair("UserId", userId));
            paramsS.add(new BasicNameValuePair("VehicleType", "TRUCK"));

            Log.d("DashBoardTask-------", "Location passing Values are :" + userId + " : TRUCK");
            if (chckNetwork.checkNetwork()) {
                // The "get" method makes RestUrl ignore paramsS and send only this URL, so the
                // query string carries the id: for id 42 the path is
                // getMiningDashboardFeed?UserId=42&VehicleType=TRUCK after the root that RestUrl
                // picks from CountryName.
                dashBoardRes = resturl.queryRESTurlONline(getActivity(), "getMiningDashboardFeed?UserId=" + userId + "&VehicleType=TRUCK", "get", paramsS);
                System.out.println(dashBoardRes);
            } else {
                // The result stays null here, and onPostExecute then fails to parse it and
                // dismisses the dialog again.
                MyProgress.CancelDialog();
                displayToast("The Internet Connection appears to be offline");
            }
            return dashBoardRes;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result, from being offline or a failed request, makes this constructor
                // throw into the catch below, and the views keep their previous text.
                JSONObject json = new JSONObject(result);
                JSONArray detailsArray;
                if (json != null) {
                    // Throws when the key is absent, which also ends in the catch below.
                    detailsArray = json.getJSONArray("DashBoardElementCountRoot");
                    // An empty array dismisses the dialog and shows a toast, and the loop below
                    // then does nothing.
                    if ((detailsArray.length() == 0) || detailsArray.equals("null")) {
                        MyProgress.CancelDialog();
                        try {
                            displayToast("No Results Found");
                        } catch (NullPointerException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Loop through all of the items in the dashboard array

                    for (int i = 0; i < detailsArray.length(); i++) {
                        // Every element writes to the same twelve views, so with several elements
                        // the last one's values remain shown.
                        JSONObject jsonObject = detailsArray.getJSONObject(i);
                        // getString throws on a missing key, which leaves the views set so far
                        // updated and the rest unchanged before the catch dismisses the dialog.
                        commCount.setText(jsonObject.getString("commCount"));
                        tripSheetOpen.setText(jsonObject.getString("tripSheetOpen"));
                        recievedQuantity.setText(jsonObject.getString("recievedQuantity"));
                        nonComm.setText(jsonObject.getString("nonComm"));
                        tripsheetIssued.setText(jsonObject.getString("tripsheetIssued"));
                        vehiclesmodifiedtrip.setText(jsonObject.getString("vehiclesmodifiedtrip"));
                        dispachedQuantity.setText(jsonObject.getString("dispachedQuantity"));
                        totalAssetCount.setText(jsonObject.getString("totalAssetCount"));
                        closedReturnTrip.setText(jsonObject.getString("ClosedReturnTrip"));
                        tripSheetClosed.setText(jsonObject.getString("tripSheetClosed"));
                        inTransaitQuantity.setText(jsonObject.getString("inTransaitQuantity"));
                        vehiclesextendedtrip.setText(jsonObject.getString("vehiclesextendedtrip"));
                    }
                    MyProgress.CancelDialog();
                }
            } catch (Exception e) {
                // Any failure, a null result included, only dismisses the dialog and nothing is
                // shown to the user.
                MyProgress.CancelDialog();
            }

        }
    }


    // The task's background step calls this too, so from there the toast is posted to the main
    // looper.
    private void displayToast(String msg) {

        CommonClass.displayToast(getActivity(), msg);
    }

}
