/*
 * Keeps routes in the local SQLite "route" table and answers route and journey lookups from it.
 * Rows go in through insert, truncate deletes them all, and every query method turns each cursor
 * row into a Route with getRecord. The list queries re-sort their results with the inner
 * RouteComparator, so route numbers come out in natural order instead of plain text order. The two
 * travel enquiry methods join route_stop and stop to find direct and one-transfer trips. They
 * count the stops ridden on each leg with one COUNT query per candidate and return the trips
 * ordered by fewest stops.
 */
package hk.com.seldenex.app.Passenger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteDatabaseHelper extends DatabaseHelper {
    public static final String TABLE_NAME = "route";
    
    /**
     * route_id is the integer primary key, so a second row with the same id is rejected. The _c,
     * _s and _e columns hold three variants of the name, the description and the timetable.
     */
    public static final String CREATE_TABLE = "CREATE TABLE route (route_id INTEGER PRIMARY KEY, route_no TEXT NOT NULL, route_name_c TEXT NOT NULL, route_name_s TEXT NOT NULL, route_name_e TEXT NOT NULL, additional_description_c TEXT NOT NULL, additional_description_s TEXT NOT NULL, additional_description_e TEXT NOT NULL, time_table_c TEXT NOT NULL, time_table_s TEXT NOT NULL, time_table_e TEXT NOT NULL, trip_time INTEGER NOT NULL, trip_distance REAL NOT NULL, overnight_route INTEGER NOT NULL, special_route INTEGER NOT NULL)";

    public static final String COLUMN_ROUTE_ID = "route_id";
    public static final String COLUMN_ROUTE_NO = "route_no";
    public static final String COLUMN_ROUTE_NAME_C = "route_name_c";
    public static final String COLUMN_ROUTE_NAME_S = "route_name_s";
    public static final String COLUMN_ROUTE_NAME_E = "route_name_e";
    public static final String COLUMN_ADDITIONAL_DESCRIPTION_C = "additional_description_c";
    public static final String COLUMN_ADDITIONAL_DESCRIPTION_S = "additional_description_s";
    public static final String COLUMN_ADDITIONAL_DESCRIPTION_E = "additional_description_e";
    public static final String COLUMN_TIME_TABLE_C = "time_table_c";
    public static final String COLUMN_TIME_TABLE_S = "time_table_s";
    public static final String COLUMN_TIME_TABLE_E = "time_table_e";
    public static final String COLUMN_TRIP_TIME = "trip_time";
    public static final String COLUMN_TRIP_DISTANCE = "trip_distance";
    public static final String COLUMN_OVERNIGHT_ROUTE = "overnight_route";
    public static final String COLUMN_SPECIAL_ROUTE = "special_route";
    
    public RouteDatabaseHelper(Context context) { super(context); }
    
    /**
     * Reads each column of the row the cursor is on, finding it by name, so the column order of
     * the query does not matter. The cursor must already point at a row. Any exception while
     * reading gives null instead of a Route.
     */
    public Route getRecord(Cursor cursor) {
        try {
            int routeId = cursor.getInt(cursor.getColumnIndex(COLUMN_ROUTE_ID));
            String routeNo = cursor.getString(cursor.getColumnIndex(COLUMN_ROUTE_NO));
            String routeName_C = cursor.getString(cursor.getColumnIndex(COLUMN_ROUTE_NAME_C));
            String routeName_S = cursor.getString(cursor.getColumnIndex(COLUMN_ROUTE_NAME_S));
            String routeName_E = cursor.getString(cursor.getColumnIndex(COLUMN_ROUTE_NAME_E));
            String additionalDescription_C = cursor.getString(cursor.getColumnIndex(COLUMN_ADDITIONAL_DESCRIPTION_C));
            String additionalDescription_S = cursor.getString(cursor.getColumnIndex(COLUMN_ADDITIONAL_DESCRIPTION_S));
            String additionalDescription_E = cursor.getString(cursor.getColumnIndex(COLUMN_ADDITIONAL_DESCRIPTION_E));
            String timeTable_C = cursor.getString(cursor.getColumnIndex(COLUMN_TIME_TABLE_C));
            String timeTable_S = cursor.getString(cursor.getColumnIndex(COLUMN_TIME_TABLE_S));
            String timeTable_E = cursor.getString(cursor.getColumnIndex(COLUMN_TIME_TABLE_E));
            int tripTime = cursor.getInt(cursor.getColumnIndex(COLUMN_TRIP_TIME));
            float tripDistance = cursor.getFloat(cursor.getColumnIndex(COLUMN_TRIP_DISTANCE));
            // Only a stored 1 counts as true; 0 or any other integer gives false.
            boolean isOvernightRoute = (cursor.getInt(cursor.getColumnIndex(COLUMN_OVERNIGHT_ROUTE)) == 1);
            boolean isSpecialRoute = (cursor.getInt(cursor.getColumnIndex(COLUMN_SPECIAL_ROUTE)) == 1);
            
            return new Route(routeId, routeNo, routeName_C, routeName_S, routeName_E, additionalDescription_C, additionalDescription_S, additionalDescription_E, timeTable_C, timeTable_S, timeTable_E, tripTime, tripDistance, isOvernightRoute, isSpecialRoute);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * With a null where clause, SQLiteDatabase.delete removes every row, but the table itself
     * stays.
     */
    public void truncate() {
        db.delete(TABLE_NAME, null, null);
    }
    
    /**
     * Copies each Route field into its column and inserts one row. Any exception while building or
     * inserting the row returns false instead of propagating, for example one thrown when route is
     * null.
     */
    public boolean insert(Route route) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_ROUTE_ID, route.getRouteId());
            cv.put(COLUMN_ROUTE_NO, route.getRouteNo());
            cv.put(COLUMN_ROUTE_NAME_C, route.getRouteName_C());
            cv.put(COLUMN_ROUTE_NAME_S, route.getRouteName_S());
            cv.put(COLUMN_ROUTE_NAME_E, route.getRouteName_E());
            cv.put(COLUMN_ADDITIONAL_DESCRIPTION_C, route.getAdditionalDescription_C());
            cv.put(COLUMN_ADDITIONAL_DESCRIPTION_S, route.getAdditionalDescription_S());
            cv.put(COLUMN_ADDITIONAL_DESCRIPTION_E, route.getAdditionalDescription_E());
            cv.put(COLUMN_TIME_TABLE_C, route.getTimeTable_C());
            cv.put(COLUMN_TIME_TABLE_S, route.getTimeTable_S());
            cv.put(COLUMN_TIME_TABLE_E, route.getTimeTable_E());
            cv.put(COLUMN_TRIP_TIME, route.getTripTime());
            cv.put(COLUMN_TRIP_DISTANCE, route.getTripDistance());
            cv.put(COLUMN_OVERNIGHT_ROUTE, route.isOvernightRoute());
            cv.put(COLUMN_SPECIAL_ROUTE, route.isSpecialRoute());
            // SQLiteDatabase.insert reports a rejected row, such as a duplicate route_id, by
            // returning -1 rather than throwing, so that is checked here.
            return db.insert(TABLE_NAME, null, cv) != -1;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * ORDER BY route_no is plain text order, and RouteComparator then re-sorts the list.
     * Collections.sort is stable, so routes the comparator treats as equal keep the text order.
     * For example, "01" and "1" both split into prefix "", number 1 and suffix "", so "01" stays
     * ahead of "1".
     */
    public List<Route> getAll() {
        List<Route> routes =  new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ROUTE_NO + " ASC", null);
        while (cursor.moveToNext()) {
            Route route = getRecord(cursor);
            routes.add(route);
        }
        cursor.close();
        Collections.sort(routes, new RouteComparator());
        return routes;
    }
    
    /**
     * Returns the routes that have at least one route_stop row for the stop. DISTINCT turns a
     * route that lists the stop more than once into a single row. The result is ordered the same
     * way as getAll().
     */
    public List<Route> getAll(int stopId) {
        List<Route> routes =  new ArrayList<>();
        String sql = "SELECT DISTINCT r.* FROM route r, route_stop rs WHERE r." + COLUMN_ROUTE_ID + "=rs." + COLUMN_ROUTE_ID + " AND rs.stop_id=" + stopId + " ORDER BY " + COLUMN_ROUTE_NO + " ASC";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Route route = getRecord(cursor);
            routes.add(route);
        }
        cursor.close();
        Collections.sort(routes, new RouteComparator());
        return routes;
    }
    
    /**
     * Looks up one route by primary key. Returns null when no row matches, and also when getRecord
     * fails on the row.
     */
    public Route get(int routeId) {
        String whereClause = COLUMN_ROUTE_ID + "=" + routeId;
        Cursor cursor = db.query(TABLE_NAME, null, whereClause, null, null, null, null, null);
        Route route = null;
        if (cursor.moveToFirst()) {
            route = getRecord(cursor);
        }
        cursor.close();
        return route;
    }
    
    /**
     * Finds direct trips on one route whose overnight flag is 1 when type equals
     * "OVERNIGHT_ROUTE", and 0 for any other type. The boarding stop must come before the
     * alighting stop in stop_sequence, and both ids must exist in the stop table because of the IN
     * subqueries. A route that serves the pair in more than one way gives one entry per
     * combination. Each result is {boarding stop id, route id, stops ridden, alighting stop id},
     * with the fewest stops first.
     */
    public List<Object[]> travelEnquiries_0(int fromStopId, int toStopId, String type) {
        List<Object[]> travelEnquiries = new ArrayList<>();
        List<Object[]> travelEnquiries_temp = new ArrayList<>();
        String sql = "SELECT rs1.stop_id AS route_1_get_on_stop_id, rs1.stop_sequence,rs1." + COLUMN_ROUTE_ID + " AS route_1_route_id,  rs2.stop_id AS route_1_get_off_stop_id, rs2.stop_sequence FROM route_stop rs1, route_stop rs2, route r1 WHERE rs1." + COLUMN_ROUTE_ID + " = rs2." + COLUMN_ROUTE_ID + " AND rs1.stop_sequence < rs2.stop_sequence AND rs1.stop_id IN (SELECT stop_id FROM stop WHERE stop_id = " + fromStopId + ") AND rs2.stop_id IN (SELECT stop_id FROM stop WHERE stop_id = " + toStopId + ") AND r1." + COLUMN_ROUTE_ID + " = rs1." + COLUMN_ROUTE_ID + " AND r1." + COLUMN_OVERNIGHT_ROUTE + " = " + (type.equals("OVERNIGHT_ROUTE") ? 1 : 0);
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // Working layout: [0] boarding stop id, [1] its stop_sequence, [2] route id, [3] stop
            // count (set below), [4] alighting stop id, [5] its stop_sequence.
            travelEnquiries_temp.add(new Object[]{cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), 0, cursor.getInt(3), cursor.getInt(4)});
        }
        cursor.close();
        for (int i = 0; i < travelEnquiries_temp.size(); i++) {
            int stopCount = 0;
            // Counts the route's rows after the boarding sequence, up to and including the
            // alighting sequence. For example, boarding at 3 and alighting at 7 counts 4, 5, 6 and
            // 7, giving 4 when each sequence appears once.
            sql = "SELECT COUNT(*) FROM route_stop WHERE " + COLUMN_ROUTE_ID + " = " + travelEnquiries_temp.get(i)[2] + " AND stop_sequence > " + travelEnquiries_temp.get(i)[1] + " AND stop_sequence <= " + travelEnquiries_temp.get(i)[5];
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                stopCount = cursor.getInt(0);
                travelEnquiries_temp.get(i)[3] = stopCount;
            }
            cursor.close();
        }
        // Sorts ascending by the count in [3]; the casts unbox the stored Integers. The stable
        // sort keeps trips with equal counts in the order the join returned them.
        Collections.sort(travelEnquiries_temp, new Comparator<Object[]>() {
            public int compare(Object[] o1, Object[] o2) {
                int stopCount1 = (int) o1[3];
                int stopCount2 = (int) o2[3];
                if (stopCount1 > stopCount2) {
                    return 1;
                } else if (stopCount1 < stopCount2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        // Drops the two stop_sequence working slots and copies out [0], [2], [3] and [4].
        for (int i = 0; i < travelEnquiries_temp.size(); i++) {
            travelEnquiries.add(new Object[]{travelEnquiries_temp.get(i)[0], travelEnquiries_temp.get(i)[2], travelEnquiries_temp.get(i)[3], travelEnquiries_temp.get(i)[4]});
        }
        return travelEnquiries;
    }
    
    /**
     * Finds one-transfer trips: route r1 from fromStopId to a stop, then route r2 from a stop to
     * toStopId. The stop left and the stop boarded only need the same stop_name_c, even when their
     * ids differ, and r1 and r2 must be different routes. Both routes must match the overnight
     * flag taken from type, as in travelEnquiries_0, and on each leg boarding must come before
     * alighting. Each result is {first boarding stop, first route, first-leg stops, transfer
     * alighting stop, transfer boarding stop, second route, second-leg stops, final alighting
     * stop}.
     */
    public List<Object[]> travelEnquiries_1(int fromStopId, int toStopId, String type) {
        List<Object[]> travelEnquiries = new ArrayList<>();
        List<Object[]> travelEnquiries_temp = new ArrayList<>();
        String sql = "SELECT rs1.stop_id AS route_1_get_on_stop_id, rs1.stop_sequence, rs3." + COLUMN_ROUTE_ID + " AS route_1_route_id, rs3.stop_id AS route_1_get_off_stop_id, rs3.stop_sequence, rs4.stop_id AS route_2_get_on_stop_id, rs4.stop_sequence, rs4." + COLUMN_ROUTE_ID + " AS route_2_route_id, rs2.stop_id AS route_2_get_off_stop_id, rs2.stop_sequence FROM route_stop rs1, route_stop rs2, route_stop rs3, route_stop rs4, stop s1, stop s2, route r1, route r2 WHERE rs1.stop_id IN (SELECT stop_id FROM stop WHERE stop_id = " + fromStopId + ") AND rs2.stop_id IN (SELECT stop_id FROM stop WHERE stop_id = " + toStopId + ") AND rs1.stop_sequence < rs3.stop_sequence AND rs4.stop_sequence < rs2.stop_sequence AND rs3.stop_id = s1.stop_id AND rs4.stop_id = s2.stop_id AND s1.stop_name_c = s2.stop_name_c AND rs1." + COLUMN_ROUTE_ID + " = rs3." + COLUMN_ROUTE_ID + " AND rs2." + COLUMN_ROUTE_ID + " = rs4." + COLUMN_ROUTE_ID + " AND rs1." + COLUMN_ROUTE_ID + " = r1." + COLUMN_ROUTE_ID + " AND rs2." + COLUMN_ROUTE_ID + " = r2." + COLUMN_ROUTE_ID + " AND r1." + COLUMN_ROUTE_ID + " != r2." + COLUMN_ROUTE_ID + " AND r1." + COLUMN_OVERNIGHT_ROUTE + " = " + (type.equals("OVERNIGHT_ROUTE") ? 1 : 0) + " AND r2." + COLUMN_OVERNIGHT_ROUTE + " = " + (type.equals("OVERNIGHT_ROUTE") ? 1 : 0);
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // Working layout: [0]-[5] hold the first leg in the same order as travelEnquiries_0
            // (stop, sequence, route, count, stop, sequence), and [6]-[11] hold the second leg the
            // same way. [3] and [9] start at 0.
            travelEnquiries_temp.add(new Object[]{cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), 0, cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), 0, cursor.getInt(8), cursor.getInt(9)});
        }
        cursor.close();
        for (int i = 0; i < travelEnquiries_temp.size(); i++) {
            int stopCount = 0;
            // Counts the first leg's stops between sequences [1] and [5] on route [2], the same
            // way as for a direct trip.
            sql = "SELECT COUNT(*) FROM route_stop WHERE " + COLUMN_ROUTE_ID + " = " + travelEnquiries_temp.get(i)[2] + " AND stop_sequence > " + travelEnquiries_temp.get(i)[1] + " AND stop_sequence <= " + travelEnquiries_temp.get(i)[5];
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                stopCount = cursor.getInt(0);
                travelEnquiries_temp.get(i)[3] = stopCount;
            }
            cursor.close();
            stopCount = 0;
            // Counts the second leg's stops between sequences [7] and [11] on route [8].
            sql = "SELECT COUNT(*) FROM route_stop WHERE " + COLUMN_ROUTE_ID + " = " + travelEnquiries_temp.get(i)[8] + " AND stop_sequence > " + travelEnquiries_temp.get(i)[7] + " AND stop_sequence <= " + travelEnquiries_temp.get(i)[11];
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                stopCount = cursor.getInt(0);
                travelEnquiries_temp.get(i)[9] = stopCount;
            }
            cursor.close();
        }
        Collections.sort(travelEnquiries_temp, new Comparator<Object[]>() {
            public int compare(Object[] o1, Object[] o2) {
                // Orders by the total over both legs, so 4 + 6 = 10 sorts before 3 + 8 = 11. The
                // stable sort leaves ties in query order.
                int stopCount1 = (int) o1[3] + (int) o1[9];
                int stopCount2 = (int) o2[3] + (int) o2[9];
                if (stopCount1 > stopCount2) {
                    return 1;
                } else if (stopCount1 < stopCount2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        // Keep only the first (fewest stops) entry for each pair of routes
        for (int i = 0; i < travelEnquiries_temp.size(); i++) {
            boolean existed = false;
            for (int j = 0; j < travelEnquiries.size(); j++) {
                // A pair is ordered, so r1 then r2 and r2 then r1 stay as separate entries. Result
                // arrays hold the route ids at [1] and [5], which are compared with the working
                // row's [2] and [8].
                if ((int) travelEnquiries.get(j)[1] == (int) travelEnquiries_temp.get(i)[2] && (int) travelEnquiries.get(j)[5] == (int) travelEnquiries_temp.get(i)[8]) {
                    existed = true;
                    break;
                }
            }
            if (!existed) {
                // Drops the four stop_sequence slots [1], [5], [7] and [11] and keeps the rest in
                // order.
                travelEnquiries.add(new Object[]{travelEnquiries_temp.get(i)[0], travelEnquiries_temp.get(i)[2], travelEnquiries_temp.get(i)[3], travelEnquiries_temp.get(i)[4], travelEnquiries_temp.get(i)[6], travelEnquiries_temp.get(i)[8], travelEnquiries_temp.get(i)[9], travelEnquiries_temp.get(i)[10]});
            }
        }
        return travelEnquiries;
    }
    
    // Orders route numbers by leading text, then numeric part, then trailing text
    class RouteComparator implements Comparator<Route> {
        
        RouteComparator() {
        
        }
        
        /**
         * Equal strings return 0 at once. Otherwise each number splits into a prefix before its
         * first digit, a part from the first digit through the last digit, and a suffix. For
         * example, "A12X" gives "A", 12 and "X". This puts "N2" before "N10", while text order
         * would put "N10" first.
         */
        public int compare(Route r1, Route r2) {
            String route_no_1  = r1.getRouteNo();
            String route_no_2 = r2.getRouteNo();
            if (route_no_1.equals(route_no_2)) {
                return 0;
            } else {
                String leftString_1 = route_no_1;
                String rightString_1 = "";
                String numString_1 = "";
                int leftStringAndNumStringIndex_1 = -1;
                int numStringAndRightStringIndex_1 = -1;
                for (int i = 0; i < route_no_1.length(); i++) {
                    char c = route_no_1.charAt(i);
                    if (Character.isDigit(c)) {
                        leftStringAndNumStringIndex_1 = i;
                        break;
                    }
                }
                // A number with no digit keeps the whole string as its prefix, with an empty
                // numeric part and suffix. Once a first digit exists, the backward scan always
                // finds a last digit, so the end index is set before the substrings are taken.
                if (leftStringAndNumStringIndex_1 != -1) {
                    for (int i = route_no_1.length() - 1; i >= 0; i--) {
                        char c = route_no_1.charAt(i);
                        if (Character.isDigit(c)) {
                            numStringAndRightStringIndex_1 = i + 1;
                            break;
                        }
                    }
                    leftString_1 = route_no_1.substring(0, leftStringAndNumStringIndex_1);
                    numString_1 = route_no_1.substring(leftStringAndNumStringIndex_1, numStringAndRightStringIndex_1);
                    rightString_1 = route_no_1.substring(numStringAndRightStringIndex_1);
                }
                String leftString_2 = route_no_2;
                String rightString_2 = "";
                String numString_2 = "";
                int leftStringAndNumStringIndex_2 = -1;
                int numStringAndRightStringIndex_2 = -1;
                for (int i = 0; i < route_no_2.length(); i++) {
                    char c = route_no_2.charAt(i);
                    if (Character.isDigit(c)) {
                        leftStringAndNumStringIndex_2 = i;
                        break;
                    }
                }
                if (leftStringAndNumStringIndex_2 != -1) {
                    for (int i = route_no_2.length() - 1; i >= 0; i--) {
                        char c = route_no_2.charAt(i);
                        if (Character.isDigit(c)) {
                            numStringAndRightStringIndex_2 = i + 1;
                            break;
                        }
                    }
                    leftString_2 = route_no_2.substring(0, leftStringAndNumStringIndex_2);
                    numString_2 = route_no_2.substring(leftStringAndNumStringIndex_2, numStringAndRightStringIndex_2);
                    rightString_2 = route_no_2.substring(numStringAndRightStringIndex_2);
                }
                // Parsing fails and leaves -1 when the part is empty, has non-digits between its
                // digits as in "1A2", or is too large for an int. -1 sorts ahead of any parsed
                // number, so "K" comes before "K1".
                int num_1 = -1;
                try {
                    num_1 = Integer.parseInt(numString_1);
                } catch (NumberFormatException e) {
                
                }
                int num_2 = -1;
                try {
                    num_2 = Integer.parseInt(numString_2);
                } catch (NumberFormatException e) {
                
                }
                // String.compareTo compares UTF-16 code units, so prefixes compare
                // case-sensitively, with upper-case letters before lower-case.
                if (leftString_1.compareTo(leftString_2) < 0) {
                    return -1;
                } else if (leftString_1.compareTo(leftString_2) > 0) {
                    return 1;
                } else {
                    if (num_1 < num_2) {
                        return -1;
                    } else if (num_1 > num_2) {
                        return 1;
                    } else {
                        if (rightString_1.compareTo(rightString_2) < 0) {
                            return -1;
                        } else if (rightString_1.compareTo(rightString_2) > 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
        }
    }
}
