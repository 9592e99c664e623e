/*
 * Lists the user's customers from a server feed and lets the user search them, keeping the results
 * in the shared CommonClass.list_customer that the customer detail screen also reads. onCreateView
 * fetches the full list through CoustmerListTask on a fresh start, or rebinds the existing list
 * when state is restored. The Go button and the keyboard search action both save the query under
 * "serchitems" in default shared preferences and start SearchTask. SearchTask reads that query
 * back, queries the server and replaces the list. Tapping a row saves its index as "couPosition"
 * and asks the host activity, through AdapterInterface, to show "CustomerDetails".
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.LastVisitCustomerListAdapter;
import com.adapter.MyProgress;
import com.model.AdapterInterface;
import com.model.Coustmer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoustmerListing extends Fragment implements View.OnClickListener {

    public Activity activity;
    private RestUrl resturl;
    private CheckNetwork chckNetwork;
    ListView cutomerList;
    private LastVisitCustomerListAdapter adapter;
    String search;
    EditText searchText;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String UID;
    Button go;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("Came to onCreateview", "in Coustmer Listing");
        View rootView = inflater.inflate(R.layout.activity_fieldforce_coustmerview,
                container, false);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        activity = getActivity();
        chckNetwork = new CheckNetwork(getActivity());
        resturl = new RestUrl();
        searchText=(EditText)rootView.findViewById(R.id.search);
        cutomerList = (ListView) rootView.findViewById(R.id.list_coustmerView);
        go=(Button)rootView.findViewById(R.id.clearButton);

        // When offline, nothing is loaded or rebound, so the list view stays empty until a later
        // search.
        if (chckNetwork.checkNetwork()) {
            // A null bundle means a fresh start, so the shared list is emptied and reloaded. On
            // recreation the list kept in CommonClass is reused without a request, provided it
            // still has entries.
            if(savedInstanceState==null){
                clearArrays();
                new CoustmerListTask().execute();

            } else {
                if(CommonClass.list_customer.size()>0){
                    setDataToAdapter(CommonClass.list_customer);
                }

            }
        } else {
            MyProgress.CancelDialog();
            displayToast("The Internet Connection appears to be offline");
        }

        cutomerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editor = preferences.edit();
                // The row index equals the index into CommonClass.list_customer because the
                // adapter is built over that list; the detail fragment reads this key back.
                editor.putInt("couPosition", position);
                editor.putString("selectedItem", "CustomerDetails");
                editor.commit();
                ((AdapterInterface) activity).showScreen("CustomerDetails");
            }
        });


        go.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // search is trimmed, but the untrimmed text is saved below. For input of only
                // spaces the length check passes yet search is empty, so the field is cleared and
                // no request is made.
                search = searchText.getText().toString().trim();
                Log.d("search","in  go button  :  "+search);
                editor = preferences.edit();
                // SearchTask reads the query from this preference rather than from the field.
                // commit() finishes before execute() below, so the task sees this value even
                // though the field is cleared next.
                editor.putString("serchitems", searchText.getText().toString());
                editor.commit();
                if(searchText.getText().length()>0){
                    if (chckNetwork.checkNetwork()) {
                        searchText.setText("");
                        if (!search.equals("")) {
                            // The list is emptied before the request, so if the reply is null the
                            // view shows no rows once onPostExecute rebinds the adapter.
                            clearArrays();
                            new SearchTask().execute();
                        }
                    } else {
                        MyProgress.CancelDialog();
                        displayToast("The Internet Connection appears to be offline");
                    }
                }else{
                    displayToast("Please Enter Search value");
                }



            }
        });
        searchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Unlike the Go button, this path neither clears the field nor empties the list
                // first; the old rows stay until SearchTask clears them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(searchText.getText().length()>0){
                        editor = preferences.edit();
                        editor.putString("serchitems", searchText.getText().toString());
                        editor.commit();
                        if (chckNetwork.checkNetwork()) {
                            new SearchTask().execute();
                        } else {
                            MyProgress.CancelDialog();
                            displayToast("The Internet Connection appears to be offline");
                        }
                    }else{
                        displayToast("Please Enter Search value");
                    }

                    // Returning true consumes the search action; other editor actions return false
                    // and keep their default handling.
                    handled = true;
                }
                return handled;
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds a new adapter over the shared CommonClass.list_customer each time, so the view shows
     * whatever that list holds at the moment of the call.
     */
    private void setDataToAdapter(ArrayList<Coustmer> list) {
        adapter = new LastVisitCustomerListAdapter(activity, CommonClass.list_customer);
        cutomerList.setAdapter(adapter);

    }
    /**
     * This also empties the data behind the detail screen, so after a reload an index saved under
     * "couPosition" can point to a different customer or to none.
     */
    public void clearArrays() {
        CommonClass.list_customer.clear();
    }

    // The tasks call this from their background threads too, so from there the toast is posted to the main looper.
    private void displayToast(final String msg) {
        CommonClass.displayToast(getActivity(), msg);
    }
    public class CoustmerListTask extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            String response=null;
            // An absent "UserId" preference is sent as an empty value, both in the query string
            // and in the parameter list.
            String UID = preferences.getString("UserId", "");
            List<NameValuePair> paramsV=new ArrayList<NameValuePair>();
            paramsV.add(new BasicNameValuePair("UserId",UID));
            Log.d("Coustmer Listing Task-------","coustmer listing passing Values are :"+UID);

            if (chckNetwork.checkNetwork()) {
                response = resturl.queryRESTurlONline(getActivity(),"customerDetailsFeed?UserId="+UID,"get", paramsV);
            } else {
                MyProgress.CancelDialog();
                displayToast("The Internet Connection appears to be offline");
            }
            return response;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The fragment may already be detached when the task starts; in that case no
                // dialog is shown, and any failure while showing it is ignored.
                if (getActivity() != null) {
                    MyProgress.show(getActivity(), "","");
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            MyProgress.CancelDialog();
            JSONObject json = null;
            try {
                // A null response, as when offline, makes the constructor throw; the catch below
                // turns that into a "Try Again Later" toast.
                json = new JSONObject(result);
                if (json.equals("") || json.equals("null")) {
                    MyProgress.CancelDialog();
                    displayToast("No Results found");
                }
                // Expects a "CustomersCompleteDetails" array; keys such as "Last Visit" contain
                // spaces, "City" fills the location and "Address" the customer address. A missing
                // key in any entry stops parsing there, leaving the entries added so far in the
                // list but not bound to the view.
                JSONArray customerArray = json.getJSONArray("CustomersCompleteDetails");
                for (int i = 0; i < customerArray.length(); i++) {
                    JSONObject jsonObject = customerArray.getJSONObject(i);
                    Coustmer obj = new Coustmer();
                    obj.setCustomerId(jsonObject.getString("CustomerId"));
                    obj.setArea(jsonObject.getString("Area"));
                    obj.setLastVisit(jsonObject.getString("Last Visit"));
                    obj.setCompanyName(jsonObject.getString("CompanyName"));
                    obj.setLastVisit(jsonObject.getString("Last Visit"));
                    obj.setCustomerName(jsonObject.getString("CustomerName"));
                    obj.setLocation(jsonObject.getString("City"));
                    obj.setLastVisitStatus(jsonObject.getString("Last Visit Status"));
                    obj.setEmail(jsonObject.getString("Email"));
                    obj.setCaddress(jsonObject.getString("Address"));
                    obj.setMobile(jsonObject.getString("Mobile"));
                    obj.setDesignation(jsonObject.getString("Designation"));
                    obj.setRemarks(jsonObject.getString("Last Remarks"));
                    CommonClass.list_customer.add(obj);                                     //Adding those updated values to List.
                }
                setDataToAdapter(CommonClass.list_customer);
            } catch (JSONException | NullPointerException e) {
                MyProgress.CancelDialog();
                displayToast("Try Again Later");
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches the user's customers with the text saved under "serchitems"; on a non-null response
     * it replaces the contents of CommonClass.list_customer.
     */
    public class SearchTask extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            String searchRes = null;
            // Unlike the list task, this assigns the UID field, and does so from the background
            // thread.
            UID = preferences.getString("UserId", "");
            List<NameValuePair> paramsS=new ArrayList<NameValuePair>();
            paramsS.add(new BasicNameValuePair("UserId",UID));
            if (chckNetwork.checkNetwork()) {
                String searchitems = preferences.getString("serchitems", "");
                // encode the search text for the query string
                try {
                    // Encodes the query as UTF-8 form data, so "a b&c" is sent as "a+b%26c"; if
                    // encoding throws, the raw text is sent instead.
                    searchitems = URLEncoder.encode(searchitems, "UTF-8");
                } catch (Exception ex) {
                }
                searchRes = resturl.queryRESTurlONline(getActivity(),"searchFeedForCustomer?UserId="+UID+"&SearchBy="+searchitems,"get", paramsS);
                editor = preferences.edit();
                // Removes two other keys after the request, even when it returned nothing; the
                // "serchitems" value itself is kept.
                editor.remove("searchItem");
                editor.remove("chkRefresh");
                editor.commit();
            } else {
                MyProgress.CancelDialog();
                displayToast("The Internet Connection appears to be offline");
            }
            return searchRes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyProgress.show(getActivity(), "","");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            MyProgress.CancelDialog();
            JSONObject json = null;
            try {
                // With a null result nothing is cleared or parsed, but the adapter is still
                // rebound below and shows whatever the list holds: empty after the Go button, the
                // previous rows after the keyboard action.
                if (result != null) {
                    json = new JSONObject(result);
                    // The list is cleared only once the response parses as an object, so a reply
                    // that is not JSON leaves the list as it was.
                    clearArrays();

                    JSONArray searchArray = json.getJSONArray("CustomersCompleteDetails");

                    // An empty array shows "No Results Found"; the loop below then adds nothing
                    // and the view is rebound to an empty list.
                    if (searchArray.length() == 0 || searchArray.equals("null") ) {
                        MyProgress.CancelDialog();
                        try {
                            displayToast("No Results Found");
                      } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 0; i < searchArray.length(); i++) {
                        JSONObject jsonObject = searchArray.getJSONObject(i);
                        Coustmer obj = new Coustmer();

                        obj.setCustomerId(jsonObject.getString("CustomerId"));
                        obj.setArea(jsonObject.getString("Area"));
                        obj.setLastVisit(jsonObject.getString("Last Visit"));
                        obj.setCompanyName(jsonObject.getString("CompanyName"));
                        obj.setLastVisit(jsonObject.getString("Last Visit"));
                        obj.setCustomerName(jsonObject.getString("CustomerName"));
                        obj.setLastVisitStatus(jsonObject.getString("Last Visit Status"));
                        // Same key mapping as CoustmerListTask, so search results and full-list
                        // entries look alike to the detail screen.
                        obj.setLocation(jsonObject.getString("City"));
                        obj.setEmail(jsonObject.getString("Email"));
                        obj.setCaddress(jsonObject.getString("Address"));
                        obj.setMobile(jsonObject.getString("Mobile"));
                        obj.setDesignation(jsonObject.getString("Designation"));
                        obj.setRemarks(jsonObject.getString("Last Remarks"));
                        CommonClass.list_customer.add(obj);
                    }
                }

                setDataToAdapter(CommonClass.list_customer);
            } catch (JSONException e) {
                // A parse failure only closes the dialog and prints the error: no toast is shown
                // and the adapter is not rebound.
                MyProgress.CancelDialog();
                e.printStackTrace();
            }
        }
    }

}
