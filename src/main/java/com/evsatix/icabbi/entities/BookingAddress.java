package com.evsatix.icabbi.entities;

/**
 * A booking's pickup or destination as the server echoes it back; the same keys as the address
 * sent for the quote, read through getFormattedAddress.
 */
public class BookingAddress extends CustomAddress {
}
