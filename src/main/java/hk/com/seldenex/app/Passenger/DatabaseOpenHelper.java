/*
 * Manages the app's SQLite database of routes, stop districts, stops, route stops and special
 * routes. Callers get the connection through getDatabase, which keeps one static writable database
 * open and reuses it. Creating the schema also resets a DATABASE_VERSION entry in the APP
 * preferences. Every upgrade drops and recreates all five tables, discarding their rows.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Kept so onCreate can reach the APP preferences.
     */
    private final Context context;

    /**
     * One connection shared by all callers; it is reopened only when missing or closed.
     */
    private static SQLiteDatabase database = null;

    public static final String DATABASE_NAME = "nlb.db";
    /**
     * Raising this number makes existing installs run onUpgrade on the next open, which rebuilds
     * the tables empty.
     */
    public static final int DATABASE_VERSION = 3;

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * The context passed on the call that opens the database is the one the new helper keeps for
     * onCreate.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            database = new DatabaseOpenHelper(context, DatabaseOpenHelper.DATABASE_NAME, null, DatabaseOpenHelper.DATABASE_VERSION).getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE route (route_id INTEGER PRIMARY KEY, route_no TEXT NOT NULL, route_name_c TEXT NOT NULL, route_name_s TEXT NOT NULL, route_name_e TEXT NOT NULL, additional_description_c TEXT NOT NULL, additional_description_s TEXT NOT NULL, additional_description_e TEXT NOT NULL, time_table_c TEXT NOT NULL, time_table_s TEXT NOT NULL, time_table_e TEXT NOT NULL, trip_time INTEGER NOT NULL, trip_distance REAL NOT NULL, overnight_route INTEGER NOT NULL, special_route INTEGER NOT NULL)");
        database.execSQL("CREATE TABLE stop_district (stop_district_id INTEGER PRIMARY KEY, district_name_c TEXT NOT NULL, district_name_s TEXT NOT NULL, district_name_e TEXT NOT NULL)");
        database.execSQL("CREATE TABLE stop (stop_id INTEGER PRIMARY KEY, stop_district_id INTEGER NOT NULL, stop_name_c TEXT NOT NULL, stop_name_s TEXT NOT NULL, stop_name_e TEXT NOT NULL, stop_location_c TEXT NOT NULL, stop_location_s TEXT NOT NULL, stop_location_e TEXT NOT NULL, latitude REAL NOT NULL, longitude REAL NOT NULL)");
        // The key is route and sequence position, not stop, so one stop may appear at several
        // positions of a route.
        database.execSQL("CREATE TABLE route_stop (route_id INTEGER, stop_sequence INTEGER, stop_id INTEGER NOT NULL, fare REAL, fare_holiday REAL, some_departure_observe_only INTEGER NOT NULL, PRIMARY KEY (route_id, stop_sequence))");
        database.execSQL("CREATE TABLE special_route (route_id INTEGER PRIMARY KEY, route_no TEXT NOT NULL, route_name_c TEXT NOT NULL, route_name_s TEXT NOT NULL, route_name_e TEXT NOT NULL, additional_description_c TEXT NOT NULL, additional_description_s TEXT NOT NULL, additional_description_e TEXT NOT NULL)");

        SharedPreferences sp = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Runs on every schema creation, including after each upgrade; commit writes the change
        // synchronously before returning.
        edit.putString("DATABASE_VERSION", "");
        edit.commit();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drops every table whatever oldVersion and newVersion are, so no data survives an
        // upgrade; onCreate then rebuilds the schema.
        database.execSQL("DROP TABLE IF EXISTS route");
        database.execSQL("DROP TABLE IF EXISTS stop_district");
        database.execSQL("DROP TABLE IF EXISTS stop");
        database.execSQL("DROP TABLE IF EXISTS route_stop");
        database.execSQL("DROP TABLE IF EXISTS special_route");
        onCreate(database);
    }
}
