package com.evsatix.icabbi.helper;

import com.evsatix.icabbi.entities.Booking;

import java.util.Comparator;
import java.util.Date;

/**
 * Sorts bookings newest first, with bookings lacking a date placed at the end.
 */
public class BookingSorter implements Comparator<Booking> {

    @Override
    public int compare(Booking b1, Booking b2) {
        Date date1 = b1.getDate();
        Date date2 = b2.getDate();

        // Two null dates are equal; a null date2 alone puts b1 first.
        if(date2 == null) {
            return date1 == null ? 0 : -1;
        }
        if(date1 == null){
            return 1;
        }
        if(date1.after(date2)) return -1;
        if(date2.after(date1)) return 1;
        return 0;
    }
}
