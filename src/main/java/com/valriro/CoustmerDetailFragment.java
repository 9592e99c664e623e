/*
 * Shows one customer's details from the shared customer list and, when asked, fetches that
 * customer's call types before switching the host activity to the visit-update screen.
 * onCreateView reads the index saved under "couPosition" in default shared preferences and fills
 * each text view from CommonClass.list_customer at that index. The update button saves the index
 * again as "visitPosition", clears CommonClass.list_type and starts CallTypeTask. That task shows
 * a progress dialog, queries the server off the main thread, refills list_type and then asks the
 * activity, cast to AdapterInterface, to show "CustomerVisitUpdate".
 */
package com.valriro;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.adapter.MyProgress;
import com.model.AdapterInterface;
import com.model.CallType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CoustmerDetailFragment extends Fragment {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    public Activity activity;
    private RestUrl resturl;
    private CheckNetwork chckNetwork;
    int position_cu;
    TextView txt_area;
    TextView txt_mobile;
    TextView txt_cAddress;
    TextView txt_company;
    TextView txt_designation;
    TextView txt_name;
    TextView txt_lastVisit;
    TextView txt_location;
    TextView txt_visitStatus;
    TextView txt_remarks;
    TextView txt_emailId;
    String  UID;
    /**
     * Customer id copied from the selected entry on each button click; CallTypeTask reads it later
     * on its background thread, so it must be set before execute() is called.
     */
    private String id="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e( "came to ", "FeelingLuckyFragment" );
        View rootView = inflater.inflate( R.layout.activity_coustmer_details, container, false );
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        activity = getActivity();
        chckNetwork = new CheckNetwork(getActivity());
        resturl = new RestUrl();
        // The customer listing stores the tapped row here, so tapping the third row gives 2 and
        // the views below show list_customer.get(2); an absent key falls back to 0. The shared
        // list must already hold an entry at this index, or get() throws.
        position_cu = preferences.getInt("couPosition", 0);
        txt_area = (TextView) rootView.findViewById(R.id.txt_ariea);
        txt_mobile= (TextView) rootView.findViewById(R.id.txt_mobile_no);
        txt_cAddress= (TextView) rootView.findViewById(R.id.txt_caddress);
        txt_company= (TextView) rootView.findViewById(R.id.txt_companyName);
        txt_designation= (TextView) rootView.findViewById(R.id.txt_designation);
        txt_name = (TextView) rootView.findViewById(R.id.txt_customer_name);
        txt_lastVisit= (TextView) rootView.findViewById(R.id.txt_Last_visit);
        txt_location= (TextView) rootView.findViewById(R.id.txt_location);
        txt_visitStatus = (TextView) rootView.findViewById(R.id.txt_visit_status);
        txt_remarks= (TextView) rootView.findViewById(R.id.txt_lastremarks);
        txt_emailId= (TextView) rootView.findViewById(R.id.txt_email_id);

        txt_area.setText(CommonClass.list_customer.get(position_cu).getArea());
        txt_cAddress.setText(CommonClass.list_customer.get(position_cu).getCaddress());
        txt_mobile.setText(CommonClass.list_customer.get(position_cu).getMobile());
        txt_company.setText(CommonClass.list_customer.get(position_cu).getCompanyName());
        txt_designation.setText(CommonClass.list_customer.get(position_cu).getDesignation());
        txt_name.setText(CommonClass.list_customer.get(position_cu).getCustomerName());
        txt_lastVisit.setText(CommonClass.list_customer.get(position_cu).getLastVisit());
        txt_location.setText(CommonClass.list_customer.get(position_cu).getLocation());
        txt_visitStatus.setText(CommonClass.list_customer.get(position_cu).getLastVisitStatus());
        txt_remarks.setText(CommonClass.list_customer.get(position_cu).getRemarks());
        txt_emailId.setText(CommonClass.list_customer.get(position_cu).getEmail());

        ImageButton imgbutton=(ImageButton)rootView.findViewById(R.id.updateVisit_button);
        imgbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editor = preferences.edit();
                editor.putInt("visitPosition", position_cu);
                editor.commit();
                id= CommonClass.list_customer.get(position_cu).getCustomerId();
                if(chckNetwork.checkNetwork()){
                    // Cleared before the task runs so the types fetched for this customer replace
                    // those of an earlier customer rather than adding to them.
                    CommonClass.list_type.clear();
                    new CallTypeTask().execute();
                } else {
                    MyProgress.CancelDialog();
                    displayToast("The Internet Connection appears to be offline");
                }

                // These writes run whether or not the request was started and before it finishes,
                // so the selection keys already name the visit-update screen while the call types
                // are still loading.
                editor.putInt("selectPos",8);
                editor.putString("selectedItem","CustomerVisitUpdate");
                editor.commit();
            }
        });
        return rootView;
    }
    // CallTypeTask calls this from its background thread too, so from there the toast is posted to the main looper.
    private void displayToast(final String msg) {
        CommonClass.displayToast(getActivity(), msg);
    }

    /**
     * onPreExecute shows the dialog on the main thread, doInBackground does the request, and
     * onPostExecute parses the reply and changes screen.
     */
    public class CallTypeTask extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            String response=null;
            List<NameValuePair> paramsL=new ArrayList<NameValuePair>();
            String UID = preferences.getString("UserId", "");
            paramsL.add(new BasicNameValuePair("UserId", UID));
            paramsL.add(new BasicNameValuePair("CustomerId", id));
            if (chckNetwork.checkNetwork()) {
                // UserId and CustomerId go both into the query string of the GET path and into the
                // parameter list; the raw response text, or null when offline, is passed to
                // onPostExecute.
                response = resturl.queryRESTurlONline(activity,"getCallTypeFeed?UserId="+UID+"&CustomerId="+id,"get", paramsL);
                System.out.println("loging" + response);


            } else {
                MyProgress.CancelDialog();
                displayToast("The Internet Connection appears to be offline");
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyProgress.show(activity, "","");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closes the dialog opened in onPreExecute before any parsing, so it is gone even when
            // parsing fails below.
            MyProgress.CancelDialog();

            JSONObject json = null;
            try {
                json = new JSONObject(result);
                Log.d("json", "json  " + result + " : " + json);
                if (json.equals("") || json.equals("null")) {
                    MyProgress.CancelDialog();
                    displayToast("Try Again Later");
                } else {
                    // Expects a "CallTypeList" array of objects with string fields "Id" and
                    // "Type"; a missing key throws JSONException, and then no screen change
                    // happens.
                    JSONArray typeArray = json.getJSONArray("CallTypeList");

                    for(int i=0;i<typeArray.length();i++){
                        JSONObject jsonObject = typeArray.getJSONObject(i);
                        CallType type = new CallType();
                        type.setId(jsonObject.getString("Id"));
                        type.setType(jsonObject.getString("Type"));                        //Adding new values to Call type Model

                        CommonClass.list_type.add(type);                                   //Adding those updated values to List.

                    }
                    // The activity is switched only after every entry has been added, so the next
                    // screen sees the full list_type.
                    System.out.println("size othe list"+CommonClass.list_type.size());
                    ((AdapterInterface) activity).showScreen("CustomerVisitUpdate");
                }
            }catch(Exception e){
                // Any failure here, such as a null or malformed response or a host activity that
                // is not an AdapterInterface, is only printed: the dialog is already closed, no
                // toast is shown and the screen stays as it is.
                e.printStackTrace();
            }
        }
    }

 }
