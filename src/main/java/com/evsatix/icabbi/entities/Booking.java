/*
 * Holds one taxi booking as mapped by Gson from JSON keys, and derives typed values from the raw
 * strings on first request. getBookingStatus and getBookingRideStatus look up enums ignoring case,
 * and getDate parses dateRaw; each caches only a non-null result. Display helpers choose between a
 * structured address object and a preformatted string. getStatusText maps ride statuses to app
 * strings and otherwise falls back to the server text. Equality depends only on the numeric id.
 */
package com.evsatix.icabbi.entities;

import android.content.Context;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.helper.TranslationsHelper;
import com.evsatix.icabbi.util.LogUtil;
import com.evsatix.icabbi.util.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Booking implements Serializable{

    /**
     * The pattern has no zone field, so parsing uses the device's default time zone; Locale.US
     * keeps digits and separators independent of the user's locale.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /**
     * A destination whose formatted address equals this text counts as no destination in
     * getDestination.
     */
    private static final String AS_ADVISED= "As Advised";

    @SerializedName("id") private long id;
    @SerializedName("permaId") private String permaId;
    @SerializedName("externalId") private String externalId;
    @SerializedName("name") private String name;

    @SerializedName("userId") private long userId;
    @SerializedName("userName") private String userName;

    @SerializedName("groupId") private String groupId;

    @SerializedName("accountId") private String accountId;
    /**
     * Raw text that getDate parses lazily with DATE_PATTERN.
     */
    @SerializedName("date") private String dateRaw;

    @SerializedName("driverId") private long driverId;
    @SerializedName("driverName") private String driverName;
    @SerializedName("driverPhoto") private String driverPhoto;
    @SerializedName("driverPhone") private String driverPhone;

    @SerializedName("eta") private int ETA;
    @SerializedName("distance") private int distance;

    @SerializedName("driverPosition") private ClosestDriver driverPosition;

    @SerializedName("address") private BookingAddress address;

    @SerializedName("addressFormatted") private String addressFormatted;

    @SerializedName("destination") private BookingAddress destination;

    @SerializedName("destinationFormatted") private String destinationFormated;

    @SerializedName("hasRating") private boolean hasRating;
    @SerializedName("rating") private float rating;
    @SerializedName("ratingComment") private String ratingComment;

    @SerializedName("status") private String status;
    @SerializedName("statusText") private String statusText;

    @SerializedName("bookingStatus") private String bookingStatusRaw;
    /**
     * Gson fills this only when the JSON carries bookingStatusParsed; otherwise getBookingStatus
     * derives it from bookingStatusRaw.
     */
    @SerializedName("bookingStatusParsed") private BookingStatus bookingStatus;

    @SerializedName("paymentType") private String paymentTypeRaw;

    @SerializedName("source") private String source;
    @SerializedName("instructions") private String instructions;
    @SerializedName("vehicleMake") private String vehicleMake;
    @SerializedName("vehicleModel") private String vehicleModel;
    @SerializedName("vehicleColor") private String vehicleColour;
    @SerializedName("vehiclePlate") private String vehiclePlate;
    @SerializedName("phone") private String phone;
    @SerializedName("trackBySms") private boolean trackBySms;

    @SerializedName("updated") private String updateRaw;
    @SerializedName("created") private String createdRaw;

    /**
     * Follows the same lazy rule: getDate parses dateRaw only while this is null.
     */
    @SerializedName("dateParsed") private Date date;

    @SerializedName("flightNumber") private String flightNumber;

    /**
     * The JSON keys quotaId and quota map to the quote fields.
     */
    @SerializedName("quotaId") private long quoteId;

    @SerializedName("total") private double total;
    @SerializedName("currency") private String currency;

    @SerializedName("quota") private Quote quote;

    @SerializedName("vehicleTypeId") private long vehicleTypeId;

    /**
     * The fleet keys in the JSON populate the company fields.
     */
    @SerializedName("fleetId") private long companyId;
    @SerializedName("fleetName") private String companyName;
    @SerializedName("fleetLogoUrl") private String companyLogoUrl;

    /**
     * Derived from status by getBookingRideStatus.
     */
    private BookingRideStatus bookingRideStatus;

    /**
     * Two bookings are equal when their ids match, whatever else differs; any other object falls
     * back to reference equality.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof Booking){
            Booking booking = (Booking)obj;
            return id == booking.getId();
        }
        return super.equals(obj);
    }

    public boolean isAlreadyCancelled(){
        // Uses an exact, case-sensitive comparison, unlike getBookingRideStatus, which ignores
        // case.
        return "CUSTOMER_CANCELLED".equals(status);
    }

    /**
     * Prefixes the driver's vehicle reference when one is known. Example: reference "12" and model
     * "Prius" give "12, Prius"; with no driver position the result is just "Prius".
     */
    public String getVehicleRefAndModel(){
        String text = "";
        if(driverPosition != null && !StringUtil.isEmpty(driverPosition.getVehicleRef())){
            text = driverPosition.getVehicleRef() + ", " + vehicleModel;
        } else{
            text = vehicleModel;
        }
        return text;
    }

    /**
     * The structured pickup address wins; addressFormatted is used only when address is null.
     */
    public String getAddressText(){
        String address = "";
        if(this.address != null){
            address = this.address.getFormattedAddress();
        } else{
            address = addressFormatted;
        }

        return address;
    }

    /**
     * Only the preformatted fallback goes through TranslationsHelper. This reads the destination
     * field directly, so a placeholder destination still yields its text here even though
     * getDestination hides it.
     */
    public String getDestinationText(Context context){
        String destinationText = "";
        if(destination != null){
            destinationText = destination.getFormattedAddress();
        } else{
            destinationText = TranslationsHelper.translate(context, destinationFormated);
        }

        return destinationText;
    }

    /**
     * An unmatched raw value leaves the field null, so the lookup repeats on every call.
     */
    public BookingStatus getBookingStatus(){
        if(bookingStatus == null){
            bookingStatus = BookingStatus.getStatusFromValue(bookingStatusRaw);
        }

        return bookingStatus;
    }

    public BookingRideStatus getBookingRideStatus(){
        if(bookingRideStatus == null){
            bookingRideStatus = BookingRideStatus.getStatusFromValue(status);
        }

        return bookingRideStatus;
    }

    /**
     * On a ParseException the error is logged and null is returned; because date stays null, the
     * next call tries again.
     */
    public Date getDate(){
        if(date == null){
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.US);
            try {
                date = sdf.parse(dateRaw);
            } catch (ParseException e) {
                LogUtil.e(getClass(), e.getMessage());
            }
        }

        return date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getDriverId() {
        return driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhoto() {
        return driverPhoto;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public BookingAddress getAddress() {
        return address;
    }

    public void setAddress(BookingAddress address){
        this.address = address;
    }

    public String getBookingStatusRaw() {
        return bookingStatusRaw;
    }

    public String getName() {
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getPaymentTypeRaw() {
        return paymentTypeRaw;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    public Quote getQuote() {
        return quote;
    }

    public double getTotal() {
        return total;
    }

    public String getCurrency() {
        return currency;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setRatingComment(String ratingComment){
        this.ratingComment = ratingComment;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * Several ride statuses share one message: ENROUTE, FOLLOWON and WAIT read as en route,
     * ARRIVED as outside, and MADECONTACT and DROPPINGOFF as enjoy. Example: status "arrived"
     * matches ARRIVED ignoring case and returns bs_outside. An unknown status, or any other value,
     * returns the translated statusText.
     */
    public String getStatusText(Context context){
        BookingRideStatus rideStatus = getBookingRideStatus();
        if(rideStatus == null){
            return TranslationsHelper.translate(context, statusText);
        }
        String txt;
        switch (rideStatus) {
            case ENROUTE:
            case FOLLOWON:
            case WAIT:
                txt = context.getString(R.string.bs_enroute);
                break;

            case ARRIVED:
                txt = context.getString(R.string.bs_outside);
                break;

            case MADECONTACT:
            case DROPPINGOFF:
                txt = context.getString(R.string.bs_enjoy);
                break;

            default:
                txt = TranslationsHelper.translate(context, statusText);
                break;
        }
        return txt;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public String getVehiclePlate(){
        return vehiclePlate;
    }

    /**
     * Returns null both for a missing destination and for the placeholder one.
     */
    public BookingAddress getDestination() {
        return destination != null && AS_ADVISED.equals(destination.getFormattedAddress()) ? null : destination;
    }

    public ClosestDriver getDriverPosition(){
        return driverPosition;
    }

    public boolean isTrackBySms() {
        return trackBySms;
    }

    public void setTrackBySms(boolean trackBySms) {
        this.trackBySms = trackBySms;
    }

    public boolean isHasRating() {
        return hasRating;
    }

    public void setHasRating(boolean hasRating) {
        this.hasRating = hasRating;
    }
}
