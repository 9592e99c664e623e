/*
 * Sends requests to a fleet REST service and returns the response body as text, and also stores or
 * loads text in app-private files. queryRESTurlONline prefixes one of two roots to the given path,
 * choosing by the CountryName preference. It then runs a POST with form-encoded params or a GET
 * with the URL alone, and reads the body through convertStreamToString. It returns null when the
 * response has no body or the request throws. Each call overwrites urlname, context, homeurl,
 * preferences and editor, so these fields reflect only the most recent call.
 */
package com.valriro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class RestUrl {
	public static String t4u_root = "http://api.fleet-service.example/TelematicsRESTService/services/ServiceProcess/";
	public Context context;
	ConnectivityManager connectionManager;
	public Header csrfToken;
	SharedPreferences.Editor editor;
	public String homeurl;
	SharedPreferences preferences;
	public String rec;
	public String urlname;
	NetworkInfo wifi;
	String TAG = "RestUrl";
	public static String t4u_rootOMAN = "http://tracking-oman.example/AssetInfo/services/Feed/";

	public String queryRESTurlONline(Context activity, String url,
			String methodname, List<NameValuePair> params) {

		this.urlname = url;
		context = activity;
		HttpClient httpclient = new DefaultHttpClient();
		String result;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		editor = preferences.edit();

		// This is an exact, case-sensitive match, so "Oman" or an unset value falls through to
		// t4u_root.
		if (preferences.getString("CountryName", "").equals("OMAN")) {
			homeurl = t4u_rootOMAN + url;

			Log.d("Calling OMAN Country Url", "in RestUrl");
		} else {
			homeurl = t4u_root + url;
			Log.d("Calling Rest of OMAN Url", "in RestUrl");
		}

		// query parameters may carry credentials, so only the path is logged
		String logUrl = homeurl.split("\\?")[0];

		HttpResponse response;
		HttpEntity entity;
		InputStream instream;

		// Only the exact string "post" sends a POST; "get", "GET" or any other value takes the GET
		// branch, where params are not sent at all.
		if (methodname.equals("post")) {
			HttpPost post = new HttpPost(homeurl);

			try {
				// If UTF-8 were unsupported, the exception is only printed and the POST goes out
				// with no body.
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
						"UTF-8");
				post.setEntity(formEntity);

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {

				// Protocol and I/O failures are swallowed by the catches below, so the method
				// falls through to return null.
				response = httpclient.execute(post);
				entity = response.getEntity();
				// A response without an entity also reaches the null return, while a present but
				// empty body yields an empty string.
				if (entity != null) {
					instream = entity.getContent();
					result = convertStreamToString(instream);
					instream.close();
					Log.v(TAG, "- result" + logUrl + "\n" + result);
					return result;
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		} else {
			HttpGet get = new HttpGet(homeurl);
			System.out.println("url"+logUrl);
			try {

				response = httpclient.execute(get);
				entity = response.getEntity();
				if (entity != null) {
					instream = entity.getContent();
					result = convertStreamToString(instream);
					Log.v(TAG, "- result" + logUrl + "\n" + result);
					instream.close();
					return result;
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Each line gets a "\n" appended, so a body of "a\r\nb" comes back as "a\nb\n" and an empty
	 * stream gives "". Bytes are decoded with the platform default charset. Read errors are
	 * swallowed, so the result holds whatever was read up to that point, and the stream is closed
	 * here in every case.
	 */
	public String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				2048);
		StringBuilder sb = new StringBuilder(2048);

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		return sb.toString();
	}

	// writing the JSONString in to Local file
	public void toWriteinLocalFile(Activity activity, String result,
			String FileName) {
		// Encodes with the platform default charset, the same charset the reader in
		// toreadLocalFile decodes with.
		byte[] bytes = result.getBytes();
		FileOutputStream fos;
		try {

			// MODE_PRIVATE replaces any existing file of that name, and open or write failures are
			// ignored, so the caller gets no sign of a failed write.
			fos = activity.getApplicationContext().openFileOutput(
					FileName, Context.MODE_PRIVATE);
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

	}

	// to reading the JSONString from the respecifed file
	public String toreadLocalFile(Activity activity, String Filename) {

		FileInputStream in;
		String result;
		try {
			in = activity.getApplicationContext().openFileInput(Filename);
			result = convertStreamToString(in);
			// A blank or whitespace-only file reads as "[]", so a caller parsing it gets an empty
			// JSON array; other content is trimmed.
			if (result.trim().equals("")) {
				result = "[]";
			} else {
				result = result.trim();
			}

		} catch (FileNotFoundException e) {
			// A missing file returns this literal text rather than null, so callers must compare
			// against it before parsing.
			result = "No File Found";

		}
		return result;
	}

}
