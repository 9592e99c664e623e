/*
 * Shows a visit feedback form for one customer, picked from CommonClass.list_customer by the
 * "visitPosition" preference. The user picks a call type from a dropdown over
 * CommonClass.list_type and must type remarks. Submit checks the network and starts UpdateTask.
 * That task sends the user id, customer id, company name, call type and remarks as a GET query. On
 * any non-null reply it shows a toast and asks the activity to show the customer list.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.adapter.CallTypeDropdown;
import com.adapter.MyProgress;
import com.model.AdapterInterface;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CoustmeUpdateVisit extends Fragment {
	
	public Activity activity;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private Spinner sp_calltype;
private RestUrl resturl;
private CheckNetwork chckNetwork;
	TextView txt_companyName;
	private CallTypeDropdown adapter;
	private EditText edt_remarks;
	Button btn_submit;
/**
 * Static, so the last selected call type outlives this fragment. UpdateTask sends a URL-encoded
 * copy and leaves it as selected.
 */
public static String selectedCallType="";
	public CoustmeUpdateVisit() {
		
	}
	/**
	 * This field is never assigned in the code shown; UpdateTask reads the user id into its own
	 * local of the same name.
	 */
	String UID ;
	/**
	 * Customer id of the selected entry. It is set in onCreateView and sent by UpdateTask without
	 * URL encoding.
	 */
	String id ="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("came to ", "FeelingLuckyFragment");
		View rootView = inflater.inflate(R.layout.activity_customer_feedback, container, false);
		 preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		    editor = preferences.edit();
		activity = getActivity();
		chckNetwork = new CheckNetwork(getActivity());
		resturl = new RestUrl();
		
		
		txt_companyName = (TextView) rootView.findViewById(R.id.txt_companyName);
		   sp_calltype = (Spinner) rootView.findViewById(R.id.spcalltype);
		   btn_submit = (Button) rootView.findViewById(R.id.submitButton);
		   edt_remarks = (EditText) rootView.findViewById(R.id.editText_remarks);
		   
		   // The index defaults to 0 when the preference is missing. The list must hold an entry
		   // at that index when the view is created, or get throws.
		   int positionlist = preferences.getInt("visitPosition", 0);
		   id = CommonClass.list_customer.get(positionlist).getCustomerId();
		   txt_companyName.setText(CommonClass.list_customer.get(positionlist).getCompanyName());
		   btn_submit.setOnClickListener(new View.OnClickListener()
			  {
				  @Override
				  public void onClick(View v)
				  {
					// Empty remarks block the request, but no call type check is made, so an empty
					// selectedCallType can be sent.
					if (edt_remarks.getText().length() > 0) {
					
						  if(chckNetwork.checkNetwork())
						  {
							  // The shared call type list is emptied before sending.
							  // selectedCallType keeps its value, so the request still carries the
							  // chosen type.
							  CommonClass.list_type.clear();
							  new UpdateTask().execute();
						  }else
						  {
							  MyProgress.CancelDialog();
					          displayToast("The Internet Connection appears to be offline");
						  }
						
						
					}else
					{
						displayToast("Please Enter Remarks.");
					}
			      }
			  });
		System.out.println("size of the list"+CommonClass.list_type.size());
		   // The adapter is built over the shared list, so the dropdown shows whatever
		   // CommonClass.list_type holds when the view is created.
		   adapter = new CallTypeDropdown(activity, R.layout.snippet_spinner_list_row, CommonClass.list_type);  
		   
		   sp_calltype.setAdapter(adapter);
		   sp_calltype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            	// The position indexes the same shared list, so the chosen type is read from
	            	// the entry the user selected.
	            	selectedCallType = CommonClass.list_type.get(position).getType();
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {

	            }
	        });
		   
		return rootView;
	}
	// UpdateTask calls this from its background thread too, so from there the toast is posted to the main looper.
	private void displayToast(String msg) {
		CommonClass.displayToast(getActivity(), msg);
	}
	public class UpdateTask extends AsyncTask<Context, Integer, String>{

		@Override
		protected String doInBackground(Context... params) {
			// The same values go both into paramsL and into the query string, which is what the
			// server reads for this GET. In the query string, company name, remarks and call type
			// are UTF-8 URL-encoded. For example, remarks "late delivery" become "late+delivery".
			String response = null;
			List<NameValuePair> paramsL = new ArrayList<NameValuePair>();
		    String  UID = preferences.getString("UserId", "");
			paramsL.add(new BasicNameValuePair("UserId", UID));
			paramsL.add(new BasicNameValuePair("CustomerId", id));
			paramsL.add(new BasicNameValuePair("CompanyName", txt_companyName.getText().toString()));
			paramsL.add(new BasicNameValuePair("CallType", selectedCallType));
			paramsL.add(new BasicNameValuePair("remarks", edt_remarks.getText().toString()));
			
			String companyName = txt_companyName.getText().toString().trim();
			String remarks = edt_remarks.getText().toString();
			String call_type = selectedCallType;
			
			// If encoding throws partway, the values already encoded stay encoded and the rest go
			// out as typed.
			try {
				 companyName =URLEncoder.encode(companyName, "UTF-8");
				remarks =URLEncoder.encode(edt_remarks.getText().toString(), "UTF-8");
				call_type =URLEncoder.encode(selectedCallType, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The network is checked again because it may have dropped since the click. Offline,
			// the task returns null, and onPostExecute then does nothing more.
			if(chckNetwork.checkNetwork()){
				 response = resturl.queryRESTurlONline(activity,"updateVisitDetailsFeed?UserId="+UID+"&CustomerId="+id+"&CompanyName="+companyName+"&CallType="+call_type+"&Remarks="+remarks,"get",paramsL);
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
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any non-null reply counts as success, whatever its text. An exception from the cast
			// or screen switch is swallowed after the toast is shown.
			if(null!=result){
				try{
					  displayToast("Update Success");
					((AdapterInterface) activity).showScreen("Custmerlisting");
					
				}catch(Exception e){}
			}
		}
		
		
		
	}

}
