/*
 * Checks that BookingSorter puts dated bookings newest first and bookings whose date does not
 * parse after them, and that undated bookings keep their order. Bookings are built from JSON with
 * Gson; the expected lists pass blank dates, so they match only if Booking equality ignores the
 * date.
 */
package com.evsatix.icabbi.helper;

import static org.junit.Assert.assertEquals;

import com.evsatix.icabbi.entities.Booking;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BookingSorterTest {

    private static Booking booking(long id, String date) {
        return new Gson().fromJson("{\"id\":" + id + ",\"date\":\"" + date + "\"}", Booking.class);
    }

    @Test
    public void sortsNewestFirstAndUndatedLast() {
        List<Booking> bookings = new ArrayList<>(Arrays.asList(booking(1, "2024-05-01T09:00:00.000"),
                booking(2, "not a date"), booking(3, "2024-05-02T08:00:00.000"), booking(4, "2024-05-01T18:30:00.000")));
        Collections.sort(bookings, new BookingSorter());
        // Booking 3 (2 May 08:00) comes before 4 (1 May 18:30), then 1 (1 May 09:00); booking 2,
        // with "not a date", goes last.
        assertEquals(Arrays.asList(booking(3, ""), booking(4, ""), booking(1, ""), booking(2, "")), bookings);
    }

    @Test
    public void keepsUndatedBookingsInTheirOrder() {
        List<Booking> bookings = new ArrayList<>(Arrays.asList(booking(1, ""), booking(2, "")));
        // Collections.sort is stable, so this holds only if the comparator finds two undated
        // bookings equal.
        Collections.sort(bookings, new BookingSorter());
        assertEquals(Arrays.asList(booking(1, ""), booking(2, "")), bookings);
    }
}
