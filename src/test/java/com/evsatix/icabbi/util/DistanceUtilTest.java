package com.evsatix.icabbi.util;

import static com.evsatix.icabbi.util.DistanceUtil.calculateDistance;
import static org.junit.Assert.assertEquals;

import com.evsatix.icabbi.util.DistanceUtil.DistanceUnit;

import org.junit.Test;

/** The distances behind the 100 m check of reverse-geocoded pickups and the 400 km reach of the device's location. */
public class DistanceUtilTest {

    @Test
    public void greatCircleDistanceInMetersAndKilometers() {
        // 1540 Broadway and the default map centre
        assertEquals(20.18, calculateDistance(40.7581, -73.9853, 40.7580, -73.9855, DistanceUnit.METER), 0.01);
        // One degree of latitude is 2π × 6371 km / 360 ≈ 111.19 km.
        assertEquals(111.19, calculateDistance(10, 20, 11, 20, DistanceUnit.KILOMETER), 0.01);
        // At 60° a degree of longitude is half as long, because cos 60° = 0.5, giving about 55.6
        // km.
        assertEquals(55.6, calculateDistance(60, 0, 60, 1, DistanceUnit.KILOMETER), 0.1);
        // Crossing ±180° counts as 1° apart, not 359°.
        assertEquals(111.19, calculateDistance(0, 179.5, 0, -179.5, DistanceUnit.KILOMETER), 0.01);
        // Times Square to Washington
        assertEquals(332.8, calculateDistance(40.7580, -73.9855, 38.895, -77.036667, DistanceUnit.KILOMETER), 0.1);
    }
}
