/*
 * Shows the track-me screen with on and off buttons and the time of the last sync, and starts or
 * stops GpsService. Turning tracking on sends the stored user id and the device IMEI to the
 * trackMe endpoint in a VerifyImei background task. A positive reply stores the returned interval,
 * starts the service when a location provider is enabled, and begins the periodic refresh in
 * updateUi. The default shared preferences carry the state between these steps and across
 * launches: startTracking picks which button shows, intravel sets the service and refresh
 * interval, and synch_date, date_ and time_ feed the sync panel.
 */
package com.valriro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MyProgress;
import com.valriro.services.GpsService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TrackME extends Fragment {
    private Context mContext;
    View rootView;
    /**
     * Refresh timer created by updateUi; it stays null until updateUi first runs in this fragment
     * instance.
     */
    Timer timer;
    /**
     * Kept so the timer task, which runs off the main thread, can post view changes through
     * runOnUiThread.
     */
    public Activity activity;
    private CheckNetwork chckNetwork;
    private Button track_me_on;
    private Button tracke_me_off;
    private RestUrl resturl;
    /**
     * Device id read in onCreateView and sent by VerifyImei as the IMEINo query value.
     */
    String imei = "";
    SharedPreferences preferences;
    /**
     * Fetched again from preferences before each batch of writes, and each batch ends with commit,
     * so the values are on disk before the next step reads them.
     */
    SharedPreferences.Editor editor;



    public TrackME() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trackme, container, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        activity = getActivity();
        mContext = getActivity();
        chckNetwork = new CheckNetwork(getActivity());
        resturl = new RestUrl();

        TelephonyManager mngr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        imei = mngr.getDeviceId();
        editor = preferences.edit();
        // The id is also saved under the imei key. TrackmeOnFocus is raised so that the refresh
        // task in updateUi keeps running while this screen exists.
        editor.putString("imei", imei);
        editor.putBoolean("TrackmeOnFocus", true);
        editor.commit();

        System.err.println("pref length" + preferences.getString("synch_date", "").length());
        // The panel shows only when synch_date has more than one character. The parse below drops
        // the last eight characters and reads the rest as yyyy-MM-dd. A value of two to seven
        // characters makes substring throw, and the catch then leaves the panel visible with its
        // text unchanged.
        if(preferences.getString("synch_date", "").length() > 1) {


            try {
                ((LinearLayout) rootView.findViewById(R.id.linear)).setVisibility(View.VISIBLE);
                String synch = preferences.getString("synch_date", "");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date d = sdf.parse(synch.substring(0, synch.length() -8));
                sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                sdf.format(d);

                // The text shown comes from the date_ and time_ keys, not from the parsed
                // synch_date.
                String date = preferences.getString("date_", "");
                String time = preferences.getString("time_", "");
                ((TextView) rootView.findViewById(R.id.date)).setText(date);
                ((TextView) rootView.findViewById(R.id.time)).setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            ((LinearLayout) rootView.findViewById(R.id.linear)).setVisibility(View.GONE);
        }




        // When the screen is reopened while tracking is marked on, the user is prompted for
        // location settings if both the GPS and network providers are off, unless cameup is set.
        if (preferences.getBoolean("startTracking", false)) {
            if (!preferences.getBoolean("cameup", false)) {
                LocationManager mlocManager = (LocationManager) getActivity()
                        .getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSEnabled = mlocManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = mlocManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!isGPSEnabled && !isNetworkEnabled) {
                    showSettingsAlert();
                }
            }
        }



        track_me_on = (Button) rootView.findViewById(R.id.trackme_on);
        tracke_me_off = (Button) rootView.findViewById(R.id.trackme_off);

        // Only one of the two buttons is visible at a time, chosen by the stored startTracking
        // flag; the click handlers below keep the two in step.
        if (!preferences.getBoolean("startTracking", false)) {
            track_me_on.setVisibility(View.VISIBLE);
            tracke_me_off.setVisibility(View.GONE);
        } else {
            track_me_on.setVisibility(View.GONE);
            tracke_me_off.setVisibility(View.VISIBLE);
        }

        track_me_on.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a connection the click does nothing; otherwise VerifyImei decides
                // whether tracking starts.
                if (chckNetwork.checkNetwork()) {

                    new VerifyImei().execute();
                }
            }
        });

        tracke_me_off.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning off stops GpsService and clears startTracking. The refresh timer stays
                // scheduled, but its task does no work while the flag is false.
                getActivity().stopService(new Intent(getActivity(), GpsService.class));
                tracke_me_off.setVisibility(View.GONE);
                track_me_on.setVisibility(View.VISIBLE);
                editor = preferences.edit();
                editor.putBoolean("startTracking", false);
                editor.commit();

            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer is still null if updateUi never ran, for example when tracking was not switched on
        // from this screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Walks the running services and returns true as soon as one has GpsService's class name;
     * Integer.MAX_VALUE is the largest number of entries the list may hold.
     */
    public boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (GpsService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Short toast centred on the screen, used by VerifyImei for a not-registered reply.
     */
    private void displayToast(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Offers to open the system location-source settings. Enable launches that screen and Cancel
     * only dismisses the dialog. Nothing here checks the providers again afterwards, so tracking
     * does not start when the user comes back.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle("Location Service Disabled");
        // Setting Dialog Message

        alertDialog.setMessage("Please enable Location Service");

        // Setting Negative "Cancel" Button
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.setPositiveButton("Enable",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    private void updateUi() {
        // periodically refresh the last sync date/time while tracking is on and this screen has focus
        // (an earlier timer is replaced, and onDestroy stops it)
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        try {
            // The task runs on the Timer's own thread, so every view change is posted through
            // activity.runOnUiThread, because views may only be touched on the main thread.
            TimerTask doAsynchronousTask = new TimerTask() {

                @Override
                public void run() {
                    try {
                        // A tick does work only while startTracking is true. When TrackmeOnFocus
                        // reads false, the task cancels the timer itself and no further ticks run.
                        if (preferences.getBoolean("startTracking", false)) {

                            if (preferences.getBoolean("TrackmeOnFocus", false)) {
                                // An empty synch_date hides the panel. Otherwise the panel is
                                // shown and filled from date_ and time_, as in onCreateView.
                                if (preferences.getString("synch_date", "").length() > 0) {
                                    try {

                                        if (timer == null) {
                                            timer = new Timer();
                                        }
                                        System.out.println("activity"+activity);
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Log.e("TRACK ME ","UPDATED"+preferences.getBoolean("TrackmeOnFocus", false)+preferences.getString("synch_date", ""));
                                                ((LinearLayout) rootView.findViewById(R.id.linear)).setVisibility(View.VISIBLE);
                                                String synch = preferences.getString("synch_date", "");

                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                                Date d = null;
                                                try {
                                                    // This is the same cut as in onCreateView: the last
                                                    // eight characters are dropped before the rest is
                                                    // parsed as yyyy-MM-dd.
                                                    d = sdf.parse(synch.substring(0, synch.length() - 8));
                                                } catch (ParseException e1) {
                                                    e1.printStackTrace();
                                                }
                                                sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                                                sdf.format(d);

                                                String date = preferences.getString("date_", "");
                                                String time = preferences.getString("time_", "");
                                                ((TextView) rootView.findViewById(R.id.date)).setText(date);
                                                ((TextView) rootView.findViewById(R.id.time)).setText(time);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            ((LinearLayout) rootView.findViewById(R.id.linear)).setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } else {
                                timer.cancel();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in a tick is printed and swallowed. An exception that
                        // escaped run would end the Timer's thread and with it all later ticks.
                        System.out.println(e);
                    }
                }
            };
            editor = preferences.edit();

            // intravel is the value VerifyImei stored from the server reply; 5 is used when none
            // has been stored yet.
            int interval = preferences.getInt("intravel", 5);

            // First tick fires at once, then every interval * 70000 ms. The default 5 gives 350000
            // ms (350 s). The long literal keeps the product from overflowing int above about
            // 30678.
            timer.schedule(doAsynchronousTask, 0, interval * 70000L);
        } catch (Exception e) {

        }
    }

    /**
     * Asks the server whether this user and IMEI may be tracked. A progress dialog shows from
     * onPreExecute until onPostExecute, and the reply decides whether GpsService starts.
     */
    public class VerifyImei extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... params) {
            String response = null;
            List<NameValuePair> paramsL = new ArrayList<NameValuePair>();
            // UserId comes from preferences; an empty string is sent when none is stored.
            String UID = preferences.getString("UserId", "");
            paramsL.add(new BasicNameValuePair("UserId", UID));
            paramsL.add(new BasicNameValuePair("imei", imei));
            if (chckNetwork.checkNetwork()) {
                // The user id and IMEI are appended to the trackMe path as the UserId and IMEINo
                // query values and are also passed in paramsL.
                response = resturl.queryRESTurlONline(activity, "trackMe?UserId="+UID+"&IMEINo="+imei
                        , "get", paramsL);
                System.out.println("loging" + response);
            } else {
                // If the connection has dropped since the click, the dialog is dismissed here and
                // null is returned. onPostExecute skips null without showing a message.
                MyProgress.CancelDialog();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyProgress.show(activity, "", "");
        }

        @Override
        protected void onPostExecute(String result) {
            // result receive here
            super.onPostExecute(result);
            MyProgress.CancelDialog();
            try {

                if (result != null) {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    if (status.equals("1")) {
                        String trackstatus = json.getString("trackStatus");
                        String time = json.getString("timeStamp");
                        // timeStamp loses its last four characters, and the rest must be an
                        // integer. For example, 10 followed by any four characters gives an
                        // interval of 10, which updateUi turns into a 700000 ms period. A value of
                        // four characters or fewer, or one that is not numeric, throws, and the
                        // empty catch below ends the handler with nothing stored or started.
                        int interval = Integer.parseInt(time.substring(0, time.length() - 4));
                        editor = preferences.edit();
                        editor.putInt("intravel", interval);
                        editor.putString("imeiNo", imei);
                        editor.commit();


                        // Only a trackStatus of YES, in any letter case, can start tracking. Any
                        // other value, or a status other than 1, shows the not-registered toast.
                        if (trackstatus.equalsIgnoreCase("YES")) {


                            LocationManager mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                            boolean isGPSEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            boolean isNetworkEnabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            // With both providers off, the settings prompt is shown and
                            // startTracking stays as it was.
                            if (!isGPSEnabled && !isNetworkEnabled) {

                                showSettingsAlert();
                            } else {

                                Intent serviceIntent = new Intent(getActivity(), GpsService.class);
                                // The service receives the interval just committed as the intravel
                                // extra.
                                serviceIntent.putExtra("intravel", preferences.getInt("intravel", 0));
                                Log.i("intrevel: ", "load_id: " + 10);
                                getActivity().startService(serviceIntent);

                                editor = preferences.edit();
                                // startTracking is written only after startService has been
                                // called. Then the buttons swap and updateUi starts the refresh
                                // timer.
                                editor.putBoolean("startTracking", true);
                                editor.commit();
                                track_me_on.setVisibility(View.GONE);
                                tracke_me_off.setVisibility(View.VISIBLE);
                                updateUi();

                            }

                        } else {
                            displayToast("Imei number not registered");
                        }
                    } else {
                        displayToast("Imei number not registered");
                    }
                }
            } catch (Exception e) {

            }

        }

    }
}
