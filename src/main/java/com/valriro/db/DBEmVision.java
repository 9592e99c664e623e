/*
 * Stores location fixes in the Track table and scan records in the ScanDetails table of one SQLite
 * database, and reads them back as lists of Track and ScanBean. Callers get an instance, call open
 * to set the shared static database handle, and only then insert, query or delete; close releases
 * the helper. Each insert method caps its table: once a row count is passed, it overwrites the row
 * with the smallest track_dateTime instead of adding one. Every write stamps that column with the
 * current GMT time.
 */
package com.valriro.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;

import com.model.ScanBean;
import com.model.Track;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DBEmVision {

    public static final String KEY_track_id = "track_me_id";

    public static final String KEY_track_lat = "track_lat";
    public static final String KEY_track_long = "track_long";
    public static final String KEY_track_speed = "track_speed";
    public static final String KEY_track_date = "track_date";
    public static final String KEY_track_time = "track_time";
    public static final String KEY_userid = "userid";
    public static final String KEY_track_DateTime = "track_dateTime";



    public static final String KEY_scan_id = "scan_id";

    public static final String KEY_scan_details = "scan_details";
    public static final String KEY_scan_sync = "sync_details";

    private static final String Track_Table = "Track";

    private static final String ScanDetails_Table = "ScanDetails";

    /**
     * Both tables reuse KEY_track_DateTime and KEY_userid as column names. The if not exists
     * clause makes each statement harmless when its table is already there.
     */
    public static final String Track_CREATE =
            "create table if not exists "+Track_Table+"("+KEY_track_id
            +" integer primary key autoincrement, "
            +KEY_track_DateTime+ " DATETIME, "
            +KEY_track_lat + " text not null, "
            +KEY_track_long+ " text not null, "
            +KEY_userid + " text not null, "
            +KEY_track_date + " text not null, "
            +KEY_track_time + " text not null, "
            +KEY_track_speed
            + " text not null);";

    public static final String Scan_CREATE =
            "create table if not exists "+ScanDetails_Table+"("+KEY_scan_id
                    +" integer primary key autoincrement, "
                    +KEY_track_DateTime+ " DATETIME, "
                    +KEY_userid + " text not null, "
                    +KEY_scan_sync + " text not null, "
                    +KEY_scan_details
                    + " text not null);";
    private final Context context;

    /**
     * Single shared instance handed out by getInstance. The constructor is public, so other
     * instances can exist beside it.
     */
    private static DBEmVision mInstance = null;

    private static final String TAG = "DBAdapter";

    /**
     * Static, so every instance uses whichever database open last assigned; a query made before
     * any call to open finds it null.
     */
    private static SQLiteDatabase db;
    private DatabaseHelper DBHelper;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public DBEmVision(Context ctx)
    {
        context = ctx;
        DBHelper = new DatabaseHelper(context);
    }



    public static DBEmVision getInstance(Context ctx) {

        if (mInstance == null) {
            // Built from the application context, so the shared instance holds no reference to the
            // Activity or Service that asked first. Later calls ignore their argument.
            mInstance = new DBEmVision(ctx.getApplicationContext());
        }
        return mInstance;
    }

    public DBEmVision open() throws SQLException
    {
        // Opening through the helper creates the file and runs DatabaseHelper.onCreate on first
        // use.
        db = DBHelper.getWritableDatabase();
        db = DBHelper.getReadableDatabase();

        preferences= PreferenceManager.getDefaultSharedPreferences(context);
        return this;
    }

    public void close()
    {
        // Closes the helper's database; open must run again before further queries.
        DBHelper.close();
    }



    /**
     * The row's date-time, date and time columns are stamped at call time from getDateTime,
     * getDate and getTime. While the table holds at most one row, a new row is inserted. From two
     * rows on, the row with the earliest track_dateTime is overwritten, so the table never grows
     * past two rows.
     */
    public void insertTrackDetails(String dateTime,String lat,
                             String longi,
                                   String speed,String userid) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_track_DateTime, getDateTime());
        initialValues.put(KEY_track_lat,lat);
        initialValues.put(KEY_track_long, longi);
        initialValues.put(KEY_track_speed, speed);
        initialValues.put(KEY_userid, userid);
        initialValues.put(KEY_track_date, getDate());
        initialValues.put(KEY_track_time, getTime());

        if(fetchRowsCountForTrackMe() > 1){
            // GMT strings in yyyy-MM-dd HH:mm:ss sort in time order, so min finds the oldest row.
            // If several rows share that second, only the first one returned is overwritten.
            String Query = "SELECT track_me_id FROM Track WHERE track_dateTime in(SELECT min(track_dateTime) FROM Track)";
            Cursor cursor=db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {


                int id = cursor.getColumnIndex(KEY_track_id);


                String oldestId=cursor.getString(id);

                updateTrackDetails(oldestId,dateTime,lat,longi,speed,userid);
            }
            cursor.close();
        }else {

            Log.e("DBAdapterinsering:",
                    initialValues.toString());
            db.insert(Track_Table, null, initialValues);
        }
    }


    /**
     * Overwrites every column except the id of the given row, with the same stamps an insert would
     * use. It returns the number of rows changed, which is 0 when no row has that id.
     */
    public long updateTrackDetails(String id,String dateTime,String lat,
                                   String longi,
                                   String speed,
                                   String userid) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_track_DateTime, getDateTime());
        initialValues.put(KEY_track_lat,lat);
        initialValues.put(KEY_track_long, longi);
        initialValues.put(KEY_track_speed, speed);
        initialValues.put(KEY_userid, userid);
        initialValues.put(KEY_track_date, getDate());
        initialValues.put(KEY_track_time, getTime());

        Log.e("DBAdapterupdating :",
                initialValues.toString());
        return db.update(Track_Table, initialValues, KEY_track_id + "="+id, null);
    }

    /**
     * Reads every Track row in the order the table returns them, looking up each column index by
     * name. An empty table gives an empty list.
     */
    public ArrayList<Track> getAllTrackDetails() {
        ArrayList<Track> list_track= new ArrayList<Track>();
        String selectQuery = "SELECT  * FROM "+Track_Table;
        Cursor cursor=db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {

                int datetime = cursor.getColumnIndex(KEY_track_DateTime);
                int speed = cursor.getColumnIndex(KEY_track_speed);
                int lat = cursor.getColumnIndex(KEY_track_lat);
                int longi = cursor.getColumnIndex(KEY_track_long);
                int date = cursor.getColumnIndex(KEY_track_date);
                int time = cursor.getColumnIndex(KEY_track_time);
                int id = cursor.getColumnIndex(KEY_track_id);
                int userid = cursor.getColumnIndex(KEY_userid);

                Track track = new Track();
                track.setDateTime(cursor.getString(datetime));
                track.setId(cursor.getString(id));
                track.setLat(cursor.getString(lat));
                track.setSpeed(cursor.getString(speed));
                track.setLongi(cursor.getString(longi));
                track.setUserid(cursor.getString(userid));
                track.setDate(cursor.getString(date));
                track.setTime(cursor.getString(time));

                list_track.add(track);

            } while (cursor.moveToNext());


        }
        cursor.close();
        return list_track;
    }

    /**
     * Follows the same pattern for ScanDetails; the track_dateTime column goes into the bean's
     * date.
     */
    public ArrayList<ScanBean> getAllScanDetails() {
        ArrayList<ScanBean> list_scan= new ArrayList<ScanBean>();
        String selectQuery = "SELECT  * FROM "+ScanDetails_Table;
        Cursor cursor=db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {

               int detals = cursor.getColumnIndex(KEY_scan_details);
                int userid = cursor.getColumnIndex(KEY_userid);
                int id = cursor.getColumnIndex(KEY_scan_id);
                int time = cursor.getColumnIndex(KEY_track_DateTime);
                int sync = cursor.getColumnIndex(KEY_scan_sync);

                ScanBean sc = new ScanBean();
                sc.setDetals(cursor.getString(detals));
                sc.setId(cursor.getString(id));
                sc.setUserid(cursor.getString(userid));
                sc.setDate(cursor.getString(time));
                sc.setSync(cursor.getString(sync));
                list_scan.add(sc);

            } while (cursor.moveToNext());


        }
        cursor.close();
        return list_scan;
    }

    /**
     * Deletes by track_me_id with the id bound as an argument; an unknown id deletes nothing.
     */
    public void deleteTrackRecord(String id) {
        String deleteQuery = "DELETE FROM "+Track_Table+" WHERE "+KEY_track_id+"=?";
        Log.e("database id delete","element "+id);
        db.execSQL(deleteQuery, new Object[]{id});
    }

    /**
     * Empties the Track table and keeps the table itself.
     */
    public void deleteAllTrackRecords() {
        String deleteQuery = "delete from "+Track_Table;
        db.execSQL(deleteQuery);
    }


    /**
     * Inserts while the table holds 500 rows or fewer, so it can reach 501 rows. Beyond that, the
     * oldest row by track_dateTime is overwritten with these values instead.
     */
    public void insertScanDetails(String details,String userid,String sync) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_scan_details, details);
        initialValues.put(KEY_track_DateTime, getDateTime());
        initialValues.put(KEY_userid, userid);
        initialValues.put(KEY_scan_sync, sync);

        if(fetchRowsCountForScanner()> 500){
            String Query = "SELECT scan_id FROM ScanDetails WHERE track_dateTime in(SELECT min(track_dateTime) FROM ScanDetails)";
            Log.e("UPDATE ",Query);
            Cursor cursor=db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                // Column 0 is scan_id, the only column the query selects.
                String oldestId=cursor.getString(0);

                updateScanDetails(oldestId,details,userid,sync);

            }
            cursor.close();

        }else {
            Log.e("DBAdapterinsering: ",
                    initialValues.toString());
            db.insert(ScanDetails_Table, null, initialValues);
        }

    }

    /**
     * Same overwrite as updateTrackDetails for ScanDetails, keyed by scan_id, and it returns the
     * count of rows changed.
     */
    public long updateScanDetails(String id,String details,String userid,String sync) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_scan_details, details);
        initialValues.put(KEY_track_DateTime, getDateTime());
        initialValues.put(KEY_userid, userid);
        initialValues.put(KEY_scan_sync, sync);

        Log.e("DBAdapterUpdating :",
                initialValues.toString());
        return db.update(ScanDetails_Table, initialValues, KEY_scan_id + "="+id, null);
    }

    public void deleteScanRecord(String id) {
        String deleteQuery = "DELETE FROM "+ScanDetails_Table+" WHERE "+KEY_scan_id+"=?";
        db.execSQL(deleteQuery, new Object[]{id});
    }

    /**
     * GMT timestamp for the track_dateTime column. Its fixed width and field order let SQL min and
     * ordering compare the strings as times.
     */
    public String getDateTime() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }

    /**
     * Today's date in the device's user-chosen date format and default time zone, so it can differ
     * from the GMT track_dateTime.
     */
    public String getDate(){

        Date date;
        date = new Date();
        System.out.println(".............."+date);

        DateFormat df;

        df =  android.text.format.DateFormat.getDateFormat(context);
        Calendar CalendarInstance = Calendar.getInstance();

        return df.format(CalendarInstance.getTime());
    }

    /**
     * Current time in the device's user-chosen time format, such as 12-hour or 24-hour, in the
     * default time zone.
     */
    public String getTime(){
        Date date;
        date = new Date();
        System.out.println(".............."+date);

        DateFormat df;
        DateFormat tf;

        df =  android.text.format.DateFormat.getDateFormat(context);
        tf = android.text.format.DateFormat.getTimeFormat(context);
        Calendar CalendarInstance = Calendar.getInstance();
        System.out.println(tf+".............."+df.format(CalendarInstance.getTime()));
        System.out.println(".............."+tf.format(CalendarInstance.getTime()));
        return tf.format(CalendarInstance.getTime());
    }


    /**
     * Opens Constants.dbname at Constants.databaseversion and creates both tables on first open.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, Constants.dbname, null, Constants.databaseversion);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(Track_CREATE);
            db.execSQL(Scan_CREATE);

        }

        /**
         * When the version rises, it logs the change and runs onCreate again. Because both create
         * statements use if not exists, existing Track and ScanDetails tables keep their rows.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion)
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion
                    + " to "+ newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS titles");
            onCreate(db);
        }
    }

    /**
     * Counts rows with a compiled COUNT(*) statement, whose single value simpleQueryForLong reads;
     * insertTrackDetails compares it with its limit of one.
     */
    private long fetchRowsCountForTrackMe() {
        String sql = "SELECT COUNT(*) FROM "+Track_Table;
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    /**
     * Same count for ScanDetails, compared by insertScanDetails with its limit of 500.
     */
    private long fetchRowsCountForScanner(){
        String sql = "SELECT COUNT(*) FROM "+ScanDetails_Table;
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

}
