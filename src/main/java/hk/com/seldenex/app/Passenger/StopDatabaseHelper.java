/*
 * Maps rows of the stop table to Stop objects and back, using the db handle that DatabaseHelper
 * supplies. Each read method runs a query, turns every cursor row into a Stop with getRecord, then
 * closes the cursor. searchByName goes through nameArgs and search, so a keyword becomes an
 * escaped LIKE pattern passed as a bound argument. getAll(int) also reads the route_stop table,
 * and CREATE_TABLE gives the schema these column names must match.
 */
package hk.com.seldenex.app.Passenger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class StopDatabaseHelper extends DatabaseHelper {

    // Table Name
    public static final String TABLE_NAME = "stop";

    // Column Name
    public static final String COLUMN_STOP_ID = "stop_id";
    public static final String COLUMN_STOP_DISTRICT_ID = "stop_district_id";
    public static final String COLUMN_STOP_NAME_C = "stop_name_c";
    public static final String COLUMN_STOP_NAME_S = "stop_name_s";
    public static final String COLUMN_STOP_NAME_E = "stop_name_e";
    public static final String COLUMN_STOP_LOCATION_C = "stop_location_c";
    public static final String COLUMN_STOP_LOCATION_S = "stop_location_s";
    public static final String COLUMN_STOP_LOCATION_E = "stop_location_e";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";

    // Table Create Statements
    public final static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME
                    + " ("
                    + COLUMN_STOP_ID + " INTEGER PRIMARY KEY, "
                    + COLUMN_STOP_DISTRICT_ID + " INTEGER NOT NULL, "
                    + COLUMN_STOP_NAME_C + " TEXT NOT NULL, "
                    + COLUMN_STOP_NAME_S + " TEXT NOT NULL, "
                    + COLUMN_STOP_NAME_E + " TEXT NOT NULL, "
                    + COLUMN_STOP_LOCATION_C + " TEXT NOT NULL, "
                    + COLUMN_STOP_LOCATION_S + " TEXT NOT NULL, "
                    + COLUMN_STOP_LOCATION_E + " TEXT NOT NULL, "
                    + COLUMN_LATITUDE + " REAL NOT NULL, "
                    + COLUMN_LONGITUDE + " REAL NOT NULL"
                    + ")";

    public StopDatabaseHelper(Context context) {
        super(context);
    }

    /**
     * Columns are read by name, so their order in the query does not matter as long as each one
     * listed here is present. A missing column or a failed read is caught and gives null, and the
     * list-building callers add that null as it is.
     */
    public Stop getRecord(Cursor c) {
        try {
            int stopId = c.getInt(c.getColumnIndex(COLUMN_STOP_ID));
            int stopDistrictId = c.getInt(c.getColumnIndex(COLUMN_STOP_DISTRICT_ID));
            String stopName_C = c.getString(c.getColumnIndex(COLUMN_STOP_NAME_C));
            String stopName_S = c.getString(c.getColumnIndex(COLUMN_STOP_NAME_S));
            String stopName_E = c.getString(c.getColumnIndex(COLUMN_STOP_NAME_E));
            String stopLocation_C = c.getString(c.getColumnIndex(COLUMN_STOP_LOCATION_C));
            String stopLocation_S = c.getString(c.getColumnIndex(COLUMN_STOP_LOCATION_S));
            String stopLocation_E = c.getString(c.getColumnIndex(COLUMN_STOP_LOCATION_E));
            double latitude = c.getDouble(c.getColumnIndex(COLUMN_LATITUDE));
            double longitude = c.getDouble(c.getColumnIndex(COLUMN_LONGITUDE));

            return new Stop(
                    stopId,
                    stopDistrictId,
                    stopName_C,
                    stopName_S,
                    stopName_E,
                    stopLocation_C,
                    stopLocation_S,
                    stopLocation_E,
                    latitude,
                    longitude
            );
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes every row of the stop table with no WHERE clause; the table itself stays.
     */
    public void truncate() {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns false when an exception is thrown, for example when stop is null, or when
     * SQLiteDatabase.insert signals a rejected row, such as a duplicate stop_id, by returning -1.
     */
    public boolean insert(Stop stop) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_STOP_ID, stop.getStopId());
            values.put(COLUMN_STOP_DISTRICT_ID, stop.getStopDistrictId());
            values.put(COLUMN_STOP_NAME_C, stop.getStopName_C());
            values.put(COLUMN_STOP_NAME_S, stop.getStopName_S());
            values.put(COLUMN_STOP_NAME_E, stop.getStopName_E());
            values.put(COLUMN_STOP_LOCATION_C, stop.getStopLocation_C());
            values.put(COLUMN_STOP_LOCATION_S, stop.getStopLocation_S());
            values.put(COLUMN_STOP_LOCATION_E, stop.getStopLocation_E());
            values.put(COLUMN_LATITUDE, stop.getLatitude());
            values.put(COLUMN_LONGITUDE, stop.getLongitude());
            return db.insert(TABLE_NAME, null, values) != -1;
        }
        catch (Exception e) {
            return false;
        }
    }

    public List<Stop> getAll() {
        List<Stop> list = new ArrayList<>();
        // With every argument null, every column of every row is selected with no ORDER BY, so the
        // list comes back in whatever order SQLite returns.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null, null);
        while (c.moveToNext()) {
           list.add(getRecord(c));
        }
        c.close();
        return list;
    }

    public List<Stop> getAll(StopDistrict stopDistrict) {
        List<Stop> list = new ArrayList<>();
        // The int id is concatenated into the clause, e.g. "stop_district_id=7"; a null
        // stopDistrict throws NullPointerException here, before any query runs.
        String selection = COLUMN_STOP_DISTRICT_ID + "=" + stopDistrict.getStopDistrictId();
        Cursor c = db.query(TABLE_NAME, null, selection, null, null, null, null, null);
        while (c.moveToNext()) {
            list.add(getRecord(c));
        }
        c.close();
        return list;
    }

    public List<Stop> getAll(int routeId) {
        List<Stop> list = new ArrayList<>();
        // Inner join of stop and route_stop on stop_id, so a route with no links gives an empty
        // list; e.g. routeId 3 ends the query with "rs.route_id=3". SELECT s.* returns only the
        // stop columns that getRecord reads.
        String query =
            "SELECT s.* " +
            "FROM " + TABLE_NAME + " s, route_stop rs " +
            "WHERE s." + COLUMN_STOP_ID + "=rs.stop_id AND " +
                  "rs.route_id=" + routeId;
        Cursor c = db.rawQuery(query, null);
        while (c.moveToNext()) {
            list.add(getRecord(c));
        }
        c.close();
        return list;
    }

    /**
     * Stops whose name in any of the three languages holds the keyword, letter case aside. The
     * keyword is matched as written: "%" and "_" in it are not wildcards.
     */
    public List<Stop> searchByName(String keyword) {
        return search(NAME_HOLDS, nameArgs(keyword));
    }

    /**
     * The same within the district; an empty keyword gives all of the district's stops.
     */
    public List<Stop> searchByName(String keyword, StopDistrict stopDistrict) {
        String[] args = nameArgs(keyword);
        // Placeholders are bound in order: the district id fills the first "?" and the three
        // patterns fill the three in NAME_HOLDS. An empty keyword becomes "%%", which matches any
        // name.
        return search(COLUMN_STOP_DISTRICT_ID + "=? AND " + NAME_HOLDS,
                new String[]{String.valueOf(stopDistrict.getStopDistrictId()), args[0], args[1], args[2]});
    }

    /**
     * Each LIKE names backslash as its escape character, which is what lets nameArgs mark a
     * literal "%" or "_" as "\%" or "\_". SQLite's LIKE folds case only for ASCII letters, so
     * other characters must match exactly.
     */
    private static final String NAME_HOLDS = "(" + COLUMN_STOP_NAME_C + " LIKE ? ESCAPE '\\' OR "
            + COLUMN_STOP_NAME_S + " LIKE ? ESCAPE '\\' OR " + COLUMN_STOP_NAME_E + " LIKE ? ESCAPE '\\')";

    private static String[] nameArgs(String keyword) {
        // Backslashes are doubled first so that the backslashes added before "%" and "_" are not
        // escaped again; e.g. "50%_off" becomes "%50\%\_off%". A null keyword throws
        // NullPointerException.
        String pattern = "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        return new String[]{pattern, pattern, pattern};
    }

    /**
     * Shared by both searchByName overloads; SQLite binds selectionArgs as values, so quotes in a
     * keyword cannot change the statement.
     */
    private List<Stop> search(String selection, String[] selectionArgs) {
        List<Stop> list = new ArrayList<>();
        Cursor c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null, null);
        while (c.moveToNext()) {
            list.add(getRecord(c));
        }
        c.close();
        return list;
    }

    public Stop get(int stopId) {
        Stop stop = null;
        String selection = COLUMN_STOP_ID + "=" + stopId;
        Cursor c = db.query(TABLE_NAME, null, selection, null, null, null, null, null);
        // stop_id is the primary key, so at most one row matches; no match leaves stop null.
        if (c.moveToFirst()) {
            stop = getRecord(c);
        }
        c.close();
        return stop;
    }
}
