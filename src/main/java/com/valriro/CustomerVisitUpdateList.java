/*
 * Fragment that lists the user's customers in a ListView and lets the user search them or pick
 * one. On a fresh start it empties the static CommonClass.list_customer and runs CoustmerListTask,
 * which fetches the customer feed for the stored UserId, fills that list and binds it through
 * setDataToAdapter; a recreated view only rebinds whatever the list holds. The search button and
 * the keyboard search action save the query under "serchitems" in the default SharedPreferences,
 * and SearchTask reads it back from there to replace the list. Tapping a row stores its index and
 * customer id, then CallTypeTask loads call types into CommonClass.list_type and asks the host
 * activity to show the visit update screen.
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
import com.model.CallType;
import com.model.Coustmer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerVisitUpdateList extends Fragment  implements View.OnClickListener{
	
	/**
	 * Host activity captured in onCreateView; CallTypeTask uses it for the request and the
	 * progress dialog and casts it to AdapterInterface, so the host must implement that interface
	 * for the screen change to happen.
	 */
	public  Activity activity;
	 /**
	  * Customer id of the last tapped row, written on the main thread before CallTypeTask starts
	  * and read in its background step.
	  */
	 String id="";
	private LastVisitCustomerListAdapter adapter;
	ListView cutomerList;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private RestUrl resturl;
	private CheckNetwork chckNetwork;
	EditText searchText;
	Button go;
	/**
	 * search holds the trimmed query only for the empty check in the button handler, since
	 * SearchTask reads the query from preferences; UID is written by SearchTask, while the other
	 * tasks use locals of the same name.
	 */
	String search,UID;
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	   Bundle savedInstanceState) {
		 Log.d("Came to onCreateview", "in Coustmer Listing");
		 
		 
		 final View rootView = inflater.inflate(R.layout.activity_fieldforce_coustmerview, container, false);
		 preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		 
		 editor = preferences.edit();
		 activity=getActivity();
		 	 
		  chckNetwork =new CheckNetwork(getActivity());
		  resturl=new RestUrl();
		  
		  searchText = (EditText)rootView.findViewById(R.id.search);
		  cutomerList=(ListView)rootView.findViewById(R.id.list_coustmerView);
		  go=(Button)rootView.findViewById(R.id.clearButton);
			  
			  // Nothing is bound while offline, not even rows still held in the static list.
			  if(chckNetwork.checkNetwork()){
				  // A null savedInstanceState means first creation, so the shared list is cleared
				  // and reloaded; after recreation the static list is rebound without a network
				  // call.
				  if(savedInstanceState==null){
					  clearArrays();
					  new CoustmerListTask().execute();
				  }else{
					  if(CommonClass.list_customer.size()>0){
						  setDataToAdapter(CommonClass.list_customer);
					  }
					  
					  
				  }
			  }
			  else{
					MyProgress.CancelDialog();
					displayToast("The Internet Connection appears to be offline");
				}
			//==============Coustmer listing ==================
		 
			  cutomerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long idvalue) {
						
						// Both keys get the same index into CommonClass.list_customer, the list
						// the adapter shows, so after a search it refers to the search results.
						editor = preferences.edit();
						editor.putInt("visitPosition", position);
						editor.putInt("couPosition", position);
						editor.commit();
          						
							// The id must be set before CallTypeTask starts because its
							// doInBackground reads this field.
							id=CommonClass.list_customer.get(position).getCustomerId();
									if(chckNetwork.checkNetwork()){
										
										// CallTypeTask only appends, so the list is emptied first
										// or repeated taps would pile up duplicate types.
										CommonClass.list_type.clear();
										new CallTypeTask().execute();
									}
									else{
										MyProgress.CancelDialog();
										displayToast("The Internet Connection appears to be offline");
									}

						// These writes run in the same click handler that started the task, so
						// they are committed before its onPostExecute can run on the main thread.
						editor.putInt("selectPos", 8);
						editor.putString("selectedItem", "CustomerVisitUpdate");
						editor.commit();
						
					}
			  });
			  
			//========== Search button===========================
			  go.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						search=searchText.getText().toString().trim();
						Log.d("search", "in  go button  :  "+search);
						editor = preferences.edit();
						// The untrimmed text is stored, but only the trimmed copy decides whether
						// to search: a query of three spaces passes the length test, empties the
						// box and then sends nothing.
						editor.putString("serchitems",searchText.getText().toString());
						editor.commit();
						 if(searchText.getText().length()>0){
							 if(chckNetwork.checkNetwork()){
								 	   // The box is emptied before the task starts, so from here
								 	   // on the query survives only in the "serchitems"
								 	   // preference.
								 	   searchText.setText("");
									
									if(!search.equals("")){
										clearArrays();
										new SearchTask().execute();
									}

							}
							else{
								MyProgress.CancelDialog();
								displayToast("The Internet Connection appears to be offline");
							}
					}else
					{
						displayToast("Please Enter Search value");
					}
						
					}
				});
			//=======edit text for typed values======================
				  searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
							boolean handled = false;
							// Only the search action is consumed; returning false lets the view
							// handle every other action.
							if (actionId == EditorInfo.IME_ACTION_SEARCH) {
								if(searchText.getText().length()>0){
									 editor = preferences.edit();
									  editor.putString("serchitems",searchText.getText().toString());
									  editor.commit();
								if(chckNetwork.checkNetwork()){
									// Unlike the button path, this one neither trims the text nor
									// clears the list first; SearchTask clears it once a response
									// parses.
									new SearchTask().execute();
								}
								else{
									MyProgress.CancelDialog();
									displayToast("The Internet Connection appears to be offline");
								}
								}else{
									displayToast("Please Enter Search value");
								}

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
	//==================set Data to adapter=========================
	private void setDataToAdapter(final ArrayList<Coustmer> coustmerArray) {
	
		// The parameter is not used: the adapter always wraps CommonClass.list_customer, and each
		// call builds a new adapter.
		adapter = new LastVisitCustomerListAdapter(activity,CommonClass.list_customer);
		cutomerList.setAdapter(adapter);
		
	}
	
	//============Coustmer Listing Task=============
	public class CoustmerListTask extends AsyncTask<Context, Integer, String> {

	
	@Override
	protected String doInBackground(Context... params) {
		
		String response = null;
		
		 
		 // The UserId is sent both in the query string and as a name-value pair to
		 // queryRESTurlONline.
		 String UID = preferences.getString("UserId", "");
		 List<NameValuePair> paramsV = new ArrayList<NameValuePair>();
		 paramsV.add(new BasicNameValuePair("UserId", UID));
			 
		 Log.d("Coustmer Listing Task-------", ""
					+ "coustmer listing passing Values are :" + UID);

		 
		 // Network is checked again at run time; when offline the response stays null.
		 if(chckNetwork.checkNetwork()){
			 response = resturl.queryRESTurlONline(getActivity(),
				"customerDetailsFeed?UserId="
					+UID,
				"get", paramsV);
		 }
		 else{
				MyProgress.CancelDialog();
				displayToast("The Internet Connection appears to be offline");
			}
		
		return response;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is shown only while the fragment is attached, and any exception from showing
		// it is ignored.
		try {
			if (getActivity() != null) {
				MyProgress.show(getActivity(), "", "");
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		MyProgress.CancelDialog();

		try {
			// The reply must be an object holding a CustomersCompleteDetails array; a missing
			// array or key throws JSONException, which stops the loop and skips binding, leaving
			// the rows added so far in the list.
			JSONObject json = new JSONObject(result);

			if (json.equals("") || json.equals("null")) {
				MyProgress.CancelDialog();
				displayToast("No Results found");
			}
			JSONArray customerArray = json.getJSONArray("CustomersCompleteDetails");
            for (int i = 0; i < customerArray.length(); i++) {
				JSONObject jsonObject = customerArray.getJSONObject(i);
				Coustmer obj = new Coustmer();
						// Every key must be present; keys such as "Last Visit" contain spaces, and
						// City is stored as the location.
						obj.setCustomerId(jsonObject.getString("CustomerId"));
						obj.setArea(jsonObject.getString("Area"));
						obj.setLastVisit(jsonObject.getString("Last Visit"));
						obj.setCompanyName(jsonObject.getString("CompanyName"));
						obj.setLastVisit(jsonObject.getString("Last Visit"));
						obj.setCustomerName(jsonObject.getString("CustomerName"));
						obj.setLastVisitStatus(jsonObject.getString("Last Visit Status"));
						obj.setLocation(jsonObject.getString("City"));
						obj.setEmail(jsonObject.getString("Email"));
						obj.setCaddress(jsonObject.getString("Address"));
						obj.setMobile(jsonObject.getString("Mobile"));
						obj.setDesignation(jsonObject.getString("Designation"));
						obj.setRemarks(jsonObject.getString("Last Remarks"));
								   // Rows are appended to the shared list, so it has to be cleared
								   // before each run, as onCreateView does through clearArrays.
								   CommonClass.list_customer.add(obj);
			}
			
			setDataToAdapter(CommonClass.list_customer);
		} catch (JSONException | NullPointerException e) {
			MyProgress.CancelDialog();
			
			displayToast( "Try Again Later");
			e.printStackTrace();
		}

	}

}
	
/**
 * Empties the static customer list used by both list tasks and the adapter, so a reload does not
 * repeat rows.
 */
public void clearArrays() {
			
	 	CommonClass.list_customer.clear();
			
		}
// The tasks call this from their background threads too, so from there the toast is posted to the main looper.
private void displayToast(String string) {
	CommonClass.displayToast(getActivity(), string);

	}

	//=================SearchTask================
	public class SearchTask extends AsyncTask<Context, Integer, String> {

	@Override
	protected String doInBackground(Context... params) {
		String searchRes = null;
		// Stored in the fragment field rather than a local, unlike the other tasks.
		UID = preferences.getString("UserId", "");
		List<NameValuePair> paramsS = new ArrayList<NameValuePair>();
		 paramsS.add(new BasicNameValuePair("UserId", UID));
		 if(chckNetwork.checkNetwork()){
			 // The query is read back from preferences and URL-encoded; if encoding throws, the
			 // raw text is sent. Example: "ram kumar" is sent as "ram+kumar".
			 String searchitems = preferences.getString("serchitems", "");
			 try {
					searchitems = URLEncoder.encode(searchitems,"UTF-8");
				} catch (Exception e) {
				}
			 searchRes = resturl.queryRESTurlONline(getActivity(),
					 "searchFeedForCustomer?UserId="
						+UID
						+ "&SearchBy="
						+searchitems,
					 "get", paramsS);
			    
			    // After the request, the keys searchItem and chkRefresh are removed, while
			    // "serchitems" is kept.
			    editor = preferences.edit();
			    editor.remove("searchItem");
			    editor.remove("chkRefresh");
	            editor.commit();
		 }
		 else{
			MyProgress.CancelDialog();
			displayToast("The Internet Connection appears to be offline");
		}		
		return searchRes;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Showing progress dialog
		MyProgress.show(getActivity(), "", "");
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Dismiss the progress dialog
		MyProgress.CancelDialog();

		try {
			// A null result skips parsing, and the list is rebound with whatever it holds, which
			// is empty on the button path.
			if(result != null){
			JSONObject json = new JSONObject(result);

			// The list is cleared only after the reply parses as JSON, so on the keyboard path an
			// unparsable reply leaves the old rows in place.
			clearArrays();

			JSONArray searchArray = json.getJSONArray("CustomersCompleteDetails");
			// An empty array shows a toast but still falls through to the loop and rebinding, so
			// the view ends up empty.
			if (searchArray.length() == 0 || searchArray.equals("null")) {
		              MyProgress.CancelDialog();
		              try {
		                     displayToast("No Results Found");
		                     } 
		              catch (NullPointerException e) {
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
						obj.setLocation(jsonObject.getString("City"));
						obj.setEmail(jsonObject.getString("Email"));
						obj.setCaddress(jsonObject.getString("Address"));
						obj.setMobile(jsonObject.getString("Mobile"));
						obj.setDesignation(jsonObject.getString("Designation"));
						obj.setRemarks(jsonObject.getString("Last Remarks"));
						CommonClass.list_customer.add(obj);
	  }
			}
			
			// The old adapter is notified and then replaced by a new one over the same list.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			setDataToAdapter(CommonClass.list_customer);

		} catch (JSONException e) {
			// Rows parsed before a JSON error stay in the list but are not rebound.
			MyProgress.CancelDialog();

			e.printStackTrace();
		}

	}

}
	
	//=============call Typetask
	
	public class CallTypeTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			String response = null;
			List<NameValuePair> paramsL = new ArrayList<NameValuePair>();
		 	String UID = preferences.getString("UserId", "");
			paramsL.add(new BasicNameValuePair("UserId", UID));
			// The customer id comes from the field set by the row click.
			paramsL.add(new BasicNameValuePair("CustomerId", id));
			 
			 if(chckNetwork.checkNetwork()){
				 response = resturl.queryRESTurlONline(activity,
							 "getCallTypeFeed?UserId="
								 +UID
								 +"&CustomerId="
								 +id,
								"get", paramsL);
				 System.out.println("loging"+response);
			 }else{
					MyProgress.CancelDialog();
			 		displayToast("The Internet Connection appears to be offline");
			 	}      
			
			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			MyProgress.show(activity, "", "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Dismiss the progress dialog
			MyProgress.CancelDialog();

			try {
				JSONObject json = new JSONObject(result);
				Log.d("json", "json  " + result+" : "+json);

				if (json.equals("") || json.equals("null")) {
					MyProgress.CancelDialog();
					displayToast("Try Again Later");
				} else {
					// Each entry needs Id and Type strings; the types are appended to
					// CommonClass.list_type, which the click handler clears beforehand.
					JSONArray typeArray = json.getJSONArray("CallTypeList");
					for (int i = 0; i < typeArray.length(); i++) {
						JSONObject jsonObject = typeArray.getJSONObject(i);
						CallType type = new CallType();
					

						type.setId(jsonObject.getString("Id"));
						type.setType(jsonObject.getString("Type"));
					

						CommonClass.list_type.add(type);
					}
					// Only after all types are stored is the host, cast to AdapterInterface, asked
					// to show CustomerVisitUpdate; a parse error or failed cast is caught and only
					// printed, so the screen stays as it is.
					System.out.println("size othe list"+CommonClass.list_type.size());
					
					((AdapterInterface) activity).showScreen("CustomerVisitUpdate");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
