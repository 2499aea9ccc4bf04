/*
 * Measures great-circle distance between two latitude/longitude points with the haversine formula
 * on a sphere of radius 6371 km, and uses it to pick the stops within 0.3 km of a user position,
 * nearest first. getNearStops calls calculateDistance once per stop, pairs each kept stop with its
 * distance, sorts the pairs and then strips the distances.
 */
package hk.com.seldenex.app.Passenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoHelper {
    private static final int EarthRadius = 6371;

    /**
     * 計算地球上任意兩點(緯度、經度)距離，單位為公里。
     *
     * @param firLat 第一點緯度
     * @param firLng 第一點經度
     * @param secLat 第二點緯度
     * @param secLng 第二點經度
     * @return 傳回距離，單位為公里
     */
    public static double calculateDistance(double firLat, double firLng, double secLat, double secLng) {
        double dLat = toRad(secLat - firLat);
        double dLon = toRad(secLng - firLng);
        // a is the haversine of the central angle, and c turns it into that angle in radians, so
        // the result is in kilometres. For two points 0.001 degrees of latitude apart, dLat is
        // about 1.745e-5 rad and the result is about 0.111 km.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(toRad(firLat)) * Math.cos(toRad(secLat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return (EarthRadius * c);
    }

    public static List<Stop> getNearStops(List<Stop> stops, double UserLatitude, double UserLongtitude) {
        double distance, maxDistanceLimit = 0.3; // 300m
        List<Object[]> distanceWithIndex = new ArrayList<>();
        for (int i = 0; i < stops.size(); i++) {
            Stop stop = stops.get(i);
            distance = calculateDistance(UserLatitude, UserLongtitude, stop.getLatitude(), stop.getLongitude());
            // The limit is inclusive, so a stop exactly 0.3 km away is kept. Empty input, or no
            // stop in range, returns an empty list.
            if (distance <= maxDistanceLimit) {
                distanceWithIndex.add(new Object[]{stop, distance});
            }
        }

        /* Sort Order by Distance */
        Collections.sort(distanceWithIndex, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] first, Object[] second) {
                // Sorts in ascending distance. Collections.sort is stable, so stops at equal
                // distance keep their input order.
                if ((Double) first[1] > (Double) second[1])
                    return 1;
                else if ((Double) first[1] < (Double) second[1])
                    return -1;
                else
                    return 0;
            }
        });

        List<Stop> stopsOut = new ArrayList<>();
        for (int x = 0; x <= distanceWithIndex.size() - 1; x++) {
            Stop stop = (Stop) distanceWithIndex.get(x)[0];
            stopsOut.add(stop);
        }
        return stopsOut;
    }

    private static double toRad(double degree) {
        return degree * Math.PI / 180;
    }

    private static double toDeg(double radian) {
        return radian * 180 / Math.PI;
    }
}
