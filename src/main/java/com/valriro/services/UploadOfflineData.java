package com.valriro.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.model.ScanBean;
import com.model.Track;
import com.valriro.CheckNetwork;
import com.valriro.RestUrl;
import com.valriro.db.DBEmVision;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends locally stored track rows and scan codes to the server. GPStStatusReceiver runs it when a
 * network connects.
 */
public class UploadOfflineData
{
	
	private Context context;
	private RestUrl resturl;
	private CheckNetwork chckNetwork;
	private DBEmVision db;
	
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	
	public UploadOfflineData(Context context)
	{
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.db = new DBEmVision(context);
		this.chckNetwork = new CheckNetwork(context);
		this.resturl = new RestUrl();
	}
	
	public void syncDataWithServer() {
			
			
			// When offline nothing is read, and all rows stay for the next connection.
			if (chckNetwork.checkNetwork()) 
			{
				
				new UpdateTask().execute();
			
			}
		}

	public class UpdateTask extends AsyncTask<Context,Integer, String> 
	{
		@Override
		protected String doInBackground(Context... params)
			{
			
				List<NameValuePair> paramsL = new ArrayList<NameValuePair>();
				
				String UID = preferences.getString("UserId", "");
				paramsL.add(new BasicNameValuePair("UserId", UID));
				paramsL.add(new BasicNameValuePair("imei",preferences.getString("imei", "")));
				
				db.open();
				
				// The list is a snapshot taken before any request, and the database stays closed
				// during network calls.
				ArrayList<Track> list = db.getAllTrackDetails();
				
				db.close();
				
				for(int i=0;i<list.size();i++)
				{
					
				// The network is rechecked per row, so losing the connection mid-loop leaves the
				// remaining rows stored.
				if(chckNetwork.checkNetwork())
				{
					RestUrl resturl = new RestUrl();
					String response = resturl.queryRESTurlONline(context, "locationData?" +
							"imeiNo="+preferences.getString("imeiNo", "")+
							"&lat="+URLEncoder.encode(list.get(i).getLat())+
							"&lon="+URLEncoder.encode(list.get(i).getLongi())+
							"&speed="+URLEncoder.encode(list.get(i).getSpeed())+
							"&date="+URLEncoder.encode(list.get(i).getDateTime())
							,"get",paramsL);
					
					// After the loop these keys hold the values of the last row sent.
					editor = preferences.edit();
					
					editor.putString("synch_date", list.get(i).getDateTime());	
					editor.putString("date_", list.get(i).getDate());
					editor.putString("time_", list.get(i).getTime());
					editor.commit();
					
					System.out.println("loging"+response);
					
					try
					{
						// The row is deleted only on a status "1" reply. After a failed request,
						// any other reply or a failed delete (only logged), the row is sent again
						// next time.
						if(new JSONObject(response).getString("status").equals("1"))
						{
							db.open();
							db.deleteTrackRecord(list.get(i).getId());
							db.close();
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
				
			
			db.open();
			ArrayList<ScanBean> list_qr = db.getAllScanDetails();
			db.close();
			
			for(int i=0;i<list_qr.size();i++)
			{
				
				// Only scans whose sync flag equals "true", ignoring case, are sent.
				if(chckNetwork.checkNetwork() && list_qr.get(i).getSync().equalsIgnoreCase("true"))
				{
					RestUrl resturl = new RestUrl();
					String response = resturl.queryRESTurlONline(context, "qrCode?QrCode="+URLEncoder.encode(list_qr.get(i).getDetals())
							,"get",paramsL);
					
					if(response!=null)
					{
						try
						{
						// The delete runs only on a trimmed "Valid Code" reply, ignoring case. A
						// null or any other reply keeps the row.
						if(response.trim().equalsIgnoreCase("Valid Code"))
							{	
								db.open();
								db.deleteScanRecord(list_qr.get(i).getId());
								db.close();
							}
					
						}	
							catch(Exception e)
							{
								e.printStackTrace();
							}
					}
							
				}	
		}
			
			return null;

	}

}

}
