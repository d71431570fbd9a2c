package com.evsatix.icabbi.util;

/**
 * Great-circle distance between two coordinates on a spherical Earth (haversine formula).
 */
public class DistanceUtil {

    private static final double EARTH_RADIUS_KM = 6371d;

    public enum DistanceUnit {
        METER,
        KILOMETER
    }

    /**
     * Coordinates are in degrees; e.g. one degree of latitude is about 111 km.
     */
    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2, DistanceUnit unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Worked example: latitude 40 to 41 at the same longitude gives a = sin²(0.5°) and km ≈
        // 111.2.
        double km = 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Any unit other than METER, null included, yields kilometres.
        return unit == DistanceUnit.METER ? km * 1000 : km;
    }
}
