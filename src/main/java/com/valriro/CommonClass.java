/*
 * Static lists hold data that several screens share for the life of the process, for example the
 * customer list and the call types. It also offers a date reformatter and a toast helper that can
 * be called from any thread. Callers read and change these lists directly, so whichever screen
 * last filled a list decides what the next screen sees.
 */
package com.valriro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.model.CallType;
import com.model.Coustmer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CommonClass {

	public static ArrayList<String> nameArray = new ArrayList<String>();
	public static ArrayList<String> idArray = new ArrayList<String>();
	public static ArrayList<Integer> ImgArray = new ArrayList<Integer>();
	
	public static ArrayList<String> speedArray = new ArrayList<String>();
	public static ArrayList<String> dateArray = new ArrayList<String>();
	public static ArrayList<String> locArray = new ArrayList<String>();
	public static ArrayList<String> vStatusArray = new ArrayList<String>();
	public static ArrayList<String> vNumArray = new ArrayList<String>();
	
	public static ArrayList<String> AspeedArray = new ArrayList<String>();
	public static ArrayList<String> AdateArray = new ArrayList<String>();
	public static ArrayList<String> AlocArray = new ArrayList<String>();
	public static ArrayList<String> vAStatusArray = new ArrayList<String>();
	public static ArrayList<String> vANumArray = new ArrayList<String>();
	
	public static ArrayList<String> PdateArray = new ArrayList<String>();
	public static ArrayList<String> PnameArray = new ArrayList<String>();
	public static ArrayList<String> PhrsArray = new ArrayList<String>();
	public static ArrayList<String> PownerArray = new ArrayList<String>();
	public static ArrayList<String> PnumArray = new ArrayList<String>();
	
	/**
	 * The visit screen reads one entry from this list, at the index stored in the "visitPosition"
	 * preference. That entry supplies the customer id and company name.
	 */
	public static ArrayList<Coustmer> list_customer = new ArrayList<Coustmer>();
	
	/**
	 * This list backs the visit screen's call type dropdown. That screen clears it when an update
	 * is sent.
	 */
	public static ArrayList<CallType> list_type = new ArrayList<CallType>();
	
	
	
	/**
	 * Converts a 24-hour timestamp with a month abbreviation into a 12-hour one with a numeric
	 * month. For example, day 05 of "Mar" at 14:30:00 comes out as 05-03-…, 02:30 PM. A parse
	 * failure is only printed, and input_date stays null.
	 */
	public static String formatDate(String date)
	{
   	// Locale.ENGLISH fixes the AM/PM marker, so the output does not depend on the device language.
   	SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
   	// The input must use an English month abbreviation such as "Mar", because parsing also uses
   	// Locale.ENGLISH.
   	SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

       Date input_date = null;
       try {
           input_date = inputFormat.parse(date);
       } catch (ParseException e) {
           e.printStackTrace();
       }
       return outputFormat.format(input_date);
	}

	/**
	 * Shows a short toast, centred on screen instead of at its default position. The screens'
	 * background steps call this too, so from there the toast is posted to the main looper.
	 */
	public static void displayToast(final Context context, final String msg) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
