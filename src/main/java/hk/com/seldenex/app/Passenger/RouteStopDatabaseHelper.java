/*
 * Maps RouteStop objects to and from the route_stop SQLite table through the db handle inherited
 * from DatabaseHelper. insert writes one row and truncate empties the table. getAll returns a
 * route's rows by ascending sequence, and get finds the row for a route and stop id. Every read
 * goes through getRecord, which turns the cursor's current row into a RouteStop or null.
 */
package hk.com.seldenex.app.Passenger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RouteStopDatabaseHelper extends DatabaseHelper {

    public static final String TABLE_NAME = "route_stop";
    public static final String COLUMN_ROUTE_ID = "route_id";
    public static final String COLUMN_STOP_SEQUENCE = "stop_sequence";
    public static final String COLUMN_STOP_ID = "stop_id";
    public static final String COLUMN_FARE = "fare";
    public static final String COLUMN_FARE_HOLIDAY = "fare_holiday";
    public static final String COLUMN_SOME_DEPARTURE_OBSERVE_ONLY = "some_departure_observe_only";

    /**
     * The key is route and sequence, not stop id, so one stop can appear twice on a route;
     * get(routeId, stopId) then returns whichever matching row the query yields first.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            COLUMN_ROUTE_ID + " INTEGER, " +
            COLUMN_STOP_SEQUENCE + " INTEGER, " +
            COLUMN_STOP_ID + " INTEGER NOT NULL, " +
            COLUMN_FARE + " REAL, " +
            COLUMN_FARE_HOLIDAY + " REAL, " +
            COLUMN_SOME_DEPARTURE_OBSERVE_ONLY + " INTEGER NOT NULL, " +
            "PRIMARY KEY (" + COLUMN_ROUTE_ID + ", " + COLUMN_STOP_SEQUENCE + ")" +
            ")";

    public RouteStopDatabaseHelper(Context context) {
        super(context);
    }

    /**
     * Reads the row the cursor is on by column name; any exception makes it return null instead of
     * throwing.
     */
    public RouteStop getRecord(Cursor cursor) {
        RouteStop routeStop;

        try {
            int routeId = cursor.getInt(cursor.getColumnIndex(COLUMN_ROUTE_ID));
            int stopSequence = cursor.getInt(cursor.getColumnIndex(COLUMN_STOP_SEQUENCE));
            int stopId = cursor.getInt(cursor.getColumnIndex(COLUMN_STOP_ID));
            float fare = cursor.getFloat(cursor.getColumnIndex(COLUMN_FARE));
            float fareHoliday = cursor.getFloat(cursor.getColumnIndex(COLUMN_FARE_HOLIDAY));
            // Stored as an integer, so only the value 1 reads back as true.
            boolean someDepartureObserveOnly = cursor.getInt(cursor.getColumnIndex(COLUMN_SOME_DEPARTURE_OBSERVE_ONLY)) == 1;

            routeStop = new RouteStop(routeId, stopSequence, stopId, fare, fareHoliday, someDepartureObserveOnly);
        } catch (Exception ex) {
            routeStop = null;
        }

        return routeStop;
    }

    public void truncate() {
        // A null where clause deletes every row of the table.
        db.delete(TABLE_NAME, null, null);
    }

    public boolean insert(RouteStop routeStop) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ROUTE_ID, routeStop.getRouteId());
            values.put(COLUMN_STOP_SEQUENCE, routeStop.getStopSequence());
            values.put(COLUMN_STOP_ID, routeStop.getStopId());
            values.put(COLUMN_FARE, routeStop.getFare());
            values.put(COLUMN_FARE_HOLIDAY, routeStop.getFareHoliday());
            // ContentValues stores the boolean as 1 or 0, matching the == 1 test in getRecord.
            values.put(COLUMN_SOME_DEPARTURE_OBSERVE_ONLY, routeStop.isSomeDepartureObserveOnly());
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so that
            // is what this method returns false for.
            return db.insert(TABLE_NAME, null, values) != -1;
        } catch (Exception e) {
            return false;
        }
    }

    public List<RouteStop> getAll(int routeId) {
        List<RouteStop> routeStops = new ArrayList<>();
        // Ids are concatenated into the selection; as ints they need no quoting.
        String selection = COLUMN_ROUTE_ID + "=" + routeId;
        String sortOrder = COLUMN_STOP_SEQUENCE + " ASC";
        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, sortOrder, null);

        while (cursor.moveToNext()) {
            // A null from getRecord is added as it is, so the list may hold null entries.
            RouteStop routeStop = getRecord(cursor);
            routeStops.add(routeStop);
        }

        cursor.close();
        return routeStops;
    }

    public RouteStop get(int routeId, int stopId) {
        RouteStop routeStop;

        String selection = COLUMN_ROUTE_ID + "=" + routeId + " AND " + COLUMN_STOP_ID + "=" + stopId;
        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, null, null);

        // No matching row leaves moveToFirst false and the result null.
        if (cursor.moveToFirst()) {
            routeStop = getRecord(cursor);
        } else {
            routeStop = null;
        }

        cursor.close();
        return routeStop;
    }
}
