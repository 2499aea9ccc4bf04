/*
 * Stores route records in one SQLite table and reads them back as SpecialRoute objects. insert
 * maps each field to a column, getRecord maps a cursor row back, and getAll and get run their
 * queries through getRecord. getAll re-sorts its rows with a comparator that splits each route
 * number into a text prefix, a number and a text suffix, so numbers sort by value rather than as
 * text. truncate empties the table, and db comes from the DatabaseHelper base class.
 */
package hk.com.seldenex.app.Passenger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpecialRouteDatabaseHelper extends DatabaseHelper {
    public static final String TABLE_NAME = "special_route";
    public static final String COLUMN_ROUTE_ID = "route_id";
    public static final String COLUMN_ROUTE_NO = "route_no";
    public static final String COLUMN_ROUTE_NAME_C = "route_name_c";
    public static final String COLUMN_ROUTE_NAME_S = "route_name_s";
    public static final String COLUMN_ROUTE_NAME_E = "route_name_e";
    public static final String COLUMN_ADDITIONAL_DESCRIPTION_C = "additional_description_c";
    public static final String COLUMN_ADDITIONAL_DESCRIPTION_S = "additional_description_s";
    public static final String COLUMN_ADDITIONAL_DESCRIPTION_E = "additional_description_e";

    /**
     * Every text column is NOT NULL, so a route with any null string is refused on insert.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            COLUMN_ROUTE_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_ROUTE_NO + " TEXT NOT NULL, " +
            COLUMN_ROUTE_NAME_C + " TEXT NOT NULL, " +
            COLUMN_ROUTE_NAME_S + " TEXT NOT NULL, " +
            COLUMN_ROUTE_NAME_E + " TEXT NOT NULL, " +
            COLUMN_ADDITIONAL_DESCRIPTION_C + " TEXT NOT NULL, " +
            COLUMN_ADDITIONAL_DESCRIPTION_S + " TEXT NOT NULL, " +
            COLUMN_ADDITIONAL_DESCRIPTION_E + " TEXT NOT NULL)";

    public SpecialRouteDatabaseHelper(Context context) {
        super(context);
    }

    /**
     * Reads the row the cursor points at; any exception, such as an unreadable column, gives null
     * instead of being thrown.
     */
    public SpecialRoute getRecord(Cursor cursor) {
        try {
            int routeId = cursor.getInt(cursor.getColumnIndex(COLUMN_ROUTE_ID));
            String routeNo = cursor.getString(cursor.getColumnIndex(COLUMN_ROUTE_NO));
            String routeName_C = cursor.getString(cursor.getColumnIndex(COLUMN_ROUTE_NAME_C));
            String routeName_S = cursor.getString(cursor.getColumnIndex(COLUMN_ROUTE_NAME_S));
            String routeName_E = cursor.getString(cursor.getColumnIndex(COLUMN_ROUTE_NAME_E));
            String additionalDescription_C = cursor.getString(cursor.getColumnIndex(COLUMN_ADDITIONAL_DESCRIPTION_C));
            String additionalDescription_S = cursor.getString(cursor.getColumnIndex(COLUMN_ADDITIONAL_DESCRIPTION_S));
            String additionalDescription_E = cursor.getString(cursor.getColumnIndex(COLUMN_ADDITIONAL_DESCRIPTION_E));

            return new SpecialRoute(routeId, routeNo, routeName_C, routeName_S, routeName_E, additionalDescription_C, additionalDescription_S, additionalDescription_E);
        } catch (Exception e) {
            return null;
        }
    }

    public void truncate() {
        // Deletes every row while leaving the table in place.
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns true only when a row is stored; a thrown error and a rejected row both give false.
     */
    public boolean insert(SpecialRoute route) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ROUTE_ID, route.getRouteId());
            values.put(COLUMN_ROUTE_NO, route.getRouteNo());
            values.put(COLUMN_ROUTE_NAME_C, route.getRouteName_C());
            values.put(COLUMN_ROUTE_NAME_S, route.getRouteName_S());
            values.put(COLUMN_ROUTE_NAME_E, route.getRouteName_E());
            values.put(COLUMN_ADDITIONAL_DESCRIPTION_C, route.getAdditionalDescription_C());
            values.put(COLUMN_ADDITIONAL_DESCRIPTION_S, route.getAdditionalDescription_S());
            values.put(COLUMN_ADDITIONAL_DESCRIPTION_E, route.getAdditionalDescription_E());

            // A rejected row, such as a repeated route id, comes back as -1 rather than throwing.
            return db.insert(TABLE_NAME, null, values) != -1;
        } catch (Exception e) {
            return false;
        }
    }

    public List<SpecialRoute> getAll() {
        List<SpecialRoute> tempList = new ArrayList<SpecialRoute>();

        // Rows arrive in text order of route_no, which the sort below replaces.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ROUTE_NO + " ASC");
        while (cursor.moveToNext()) {
            tempList.add(getRecord(cursor));
        }
        cursor.close();

        // Set the comparator for Collections.sort()
        // The comparator shall compare the route numbers
        Collections.sort(tempList, new RouteComparator());

        // The returned order is the comparator's: for rows 10, 2 and A1, the query gives 10, 2, A1
        // and the sort gives 2, 10, A1, since an empty prefix comes before A.
        return tempList;
    }

    /**
     * Returns null when no row has that id.
     */
    public SpecialRoute get(int routeId) {
        SpecialRoute route = null;
        // The id is an int, so the clause built by concatenation holds only digits and an optional
        // minus sign.
        String selection = COLUMN_ROUTE_ID + "=" + routeId;
        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, null);
        if (cursor.moveToFirst()) {
            route = getRecord(cursor);
        }
        cursor.close();

        return route;
    }

    /**
     * Orders route numbers by prefix, then number, then suffix, splitting at the first and last
     * digit. For A10 against A9, the prefixes match and 10 is above 9, so A9 comes first. For 10X
     * against 10, the numbers tie and the empty suffix sorts first.
     */
    class RouteComparator implements Comparator<SpecialRoute> {
        public int compare(SpecialRoute route1, SpecialRoute route2) {
            String routeNo1 = route1.getRouteNo();
            String routeNo2 = route2.getRouteNo();

            // Equal strings return 0 before any splitting.
            if (routeNo1.equals(routeNo2)) {
                return 0;
            }

            // Get the start position of digits from routeNo1
            int digitIndex1 = -1;
            for (int i = 0; i < routeNo1.length(); i++) {
                if (Character.isDigit(routeNo1.charAt(i))) {
                    digitIndex1 = i;
                    break;
                }
            }

            // Get the start and end positions of digits from routeNo1
            // Without digits, the whole route number is the prefix
            String routeNo1A = routeNo1;
            String routeNo1B = "";
            String routeNo1C = "";

            int digitStart1 = -1;
            int digitEnd1 = -1;

            // Everything from the first digit to the last one becomes the middle part, even
            // letters in between.
            if (digitIndex1 != -1) {
                // Do this (get the start and end positions of digits) only if routeNo1 actually contains digits
                for (int i = 0; i < routeNo1.length(); i++) {
                    if (Character.isDigit(routeNo1.charAt(i))) {
                        digitStart1 = i;
                        break;
                    }
                }

                for (int i = routeNo1.length() - 1; i >= 0; i--) {
                    if (Character.isDigit(routeNo1.charAt(i))) {
                        digitEnd1 = i;
                        break;
                    }
                }

                // Set the parts
                routeNo1A = routeNo1.substring(0, digitStart1);
                routeNo1B = routeNo1.substring(digitStart1, digitEnd1 + 1);
                routeNo1C = routeNo1.substring(digitEnd1 + 1);
            }

            // Get the start position of digits from routeNo2
            int digitIndex2 = -1;
            for (int i = 0; i < routeNo2.length(); i++) {
                if (Character.isDigit(routeNo2.charAt(i))) {
                    digitIndex2 = i;
                    break;
                }
            }

            // Get the start and end positions of digits from routeNo2
            // Without digits, the whole route number is the prefix
            String routeNo2A = routeNo2;
            String routeNo2B = "";
            String routeNo2C = "";

            int digitStart2 = -1;
            int digitEnd2 = -1;

            if (digitIndex2 != -1) {
                // Do this (get the start and end positions of digits) only if routeNo2 actually contains digits
                for (int i = 0; i < routeNo2.length(); i++) {
                    if (Character.isDigit(routeNo2.charAt(i))) {
                        digitStart2 = i;
                        break;
                    }
                }

                for (int i = routeNo2.length() - 1; i >= 0; i--) {
                    if (Character.isDigit(routeNo2.charAt(i))) {
                        digitEnd2 = i;
                        break;
                    }
                }

                // Set the parts
                routeNo2A = routeNo2.substring(0, digitStart2);
                routeNo2B = routeNo2.substring(digitStart2, digitEnd2 + 1);
                routeNo2C = routeNo2.substring(digitEnd2 + 1);
            }

            // Parse digits
            // If the parse fails, "-1" will be set
            // The resultant number will always be non-negative
            // so, a "-1" means parse failed
            int routeNo1_number = -1;
            // A middle part that is not a plain int, such as 1A2, one too large for int, or the
            // empty one of a route with no digits, stays at -1 and sorts before every parsed
            // number; so N comes before N1.
            try {
                routeNo1_number = Integer.parseInt(routeNo1B);
            } catch (NumberFormatException e) {
            }

            int routeNo2_number = -1;
            try {
                routeNo2_number = Integer.parseInt(routeNo2B);
            } catch (NumberFormatException e) {
            }

            // Compare the parts one by one
            if (routeNo1A.compareTo(routeNo2A) < 0) {
                return -1;
            } else if (routeNo1A.compareTo(routeNo2A) > 0) {
                return 1;
            }

            // Reached only with equal prefixes, which are compared case-sensitively by character
            // value.
            if (routeNo1_number < routeNo2_number) {
                return -1;
            } else if (routeNo1_number > routeNo2_number) {
                return 1;
            }

            // The suffix is compared as plain text.
            if (routeNo1C.compareTo(routeNo2C) < 0) {
                return -1;
            } else if (routeNo1C.compareTo(routeNo2C) > 0) {
                return 1;
            }

            // Distinct strings can still compare equal here: 01 and 1 both give an empty prefix,
            // the number 1 and an empty suffix.
            return 0;
        }
    }
}
