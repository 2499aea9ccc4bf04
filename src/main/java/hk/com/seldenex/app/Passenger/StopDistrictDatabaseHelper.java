/*
 * Does for the stop_district table what the stop helper does for stops. getRecord turns the
 * current cursor row into a StopDistrict, while getAll and get query the db handle from
 * DatabaseHelper and close their cursors. insert and truncate change the rows, and the stop table
 * uses the same stop_district_id column name for its district link.
 */
package hk.com.seldenex.app.Passenger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class StopDistrictDatabaseHelper extends DatabaseHelper {

    // Table Name
    public static final String TABLE_NAME = "stop_district";

    // Column Name
    public static final String COLUMN_STOP_DISTRICT_ID = "stop_district_id";
    public static final String COLUMN_DISTRICT_NAME_C = "district_name_c";
    public static final String COLUMN_DISTRICT_NAME_S = "district_name_s";
    public static final String COLUMN_DISTRICT_NAME_E = "district_name_e";

    // Table Create Statements
    public final static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME
                    + " ("
                    + COLUMN_STOP_DISTRICT_ID + " INTEGER PRIMARY KEY, "
                    + COLUMN_DISTRICT_NAME_C + " TEXT NOT NULL, "
                    + COLUMN_DISTRICT_NAME_S + " TEXT NOT NULL, "
                    + COLUMN_DISTRICT_NAME_E + " TEXT NOT NULL"
                    + ")";

    public StopDistrictDatabaseHelper(Context context) {
        super(context);
    }

    /**
     * Columns are found by name; any exception, such as a missing column, gives null, and getAll
     * adds that null to its list as it is.
     */
    public StopDistrict getRecord(Cursor c) {
        try {
            int stopDistrictId = c.getInt(c.getColumnIndex(COLUMN_STOP_DISTRICT_ID));
            String districtName_C = c.getString(c.getColumnIndex(COLUMN_DISTRICT_NAME_C));
            String districtName_S = c.getString(c.getColumnIndex(COLUMN_DISTRICT_NAME_S));
            String districtName_E = c.getString(c.getColumnIndex(COLUMN_DISTRICT_NAME_E));

            return new StopDistrict(
                    stopDistrictId,
                    districtName_C,
                    districtName_S,
                    districtName_E
            );
        }
        catch (Exception e) {
            return null;
        }
    }

    public void truncate() {
        // Removes all rows without dropping the table; the stop table is not touched.
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * True means the row was stored. A duplicate stop_district_id makes SQLiteDatabase.insert
     * return -1 rather than throw, which gives false.
     */
    public boolean insert(StopDistrict stopDistrict) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_STOP_DISTRICT_ID, stopDistrict.getStopDistrictId());
            values.put(COLUMN_DISTRICT_NAME_C, stopDistrict.getDistrictName_C());
            values.put(COLUMN_DISTRICT_NAME_S, stopDistrict.getDistrictName_S());
            values.put(COLUMN_DISTRICT_NAME_E, stopDistrict.getDistrictName_E());
            return db.insert(TABLE_NAME, null, values) != -1;
        }
        catch (Exception e) {
            return false;
        }
    }

    public List<StopDistrict> getAll() {
        List<StopDistrict> list = new ArrayList<>();
        // No selection or ordering, so every district comes back in the order SQLite returns.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null, null);
        while (c.moveToNext()) {
            list.add(getRecord(c));
        }
        c.close();
        return list;
    }

    public StopDistrict get(int stopDistrictId) {
        StopDistrict stopDistrict = null;
        // The int id is concatenated into the WHERE clause, e.g. "stop_district_id=4"; as the
        // primary key it matches at most one row, and no match returns null.
        String selection = COLUMN_STOP_DISTRICT_ID + "=" + stopDistrictId;
        Cursor c = db.query(TABLE_NAME, null, selection, null, null, null, null, null);
        if (c.moveToFirst()) {
            stopDistrict = getRecord(c);
        }
        c.close();
        return stopDistrict;
    }
}
