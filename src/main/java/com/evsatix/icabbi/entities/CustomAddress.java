package com.evsatix.icabbi.entities;

import com.evsatix.icabbi.util.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An address as the app uses it: Google or Geocoder components plus coordinates. The display
 * text is the landmark (Google's formatted address, or a Places prediction's full text) when
 * there is one, otherwise it is built from the components. The prediction lines and the partial
 * match flag are transient: they are neither sent to the server nor kept by Java serialization.
 */
public class CustomAddress implements Serializable {

    /**
     * Protected so BookingAddress reads the same fields.
     */
    @SerializedName("id") protected long id;
    @SerializedName("landmark") protected String landmark;
    @SerializedName("streetNumber") protected String streetNumber;
    @SerializedName("street") protected String street;
    @SerializedName("postalCode") protected String postalCode;
    @SerializedName("city") protected String city;
    @SerializedName("state") protected String state;
    @SerializedName("country") protected String country;
    @SerializedName("latitude") protected double latitude;
    @SerializedName("longitude") protected double longitude;
    @SerializedName("googlePlaceId") protected String googlePlaceId;
    @SerializedName("formattedAddress") protected String formattedAddress;

    private transient boolean partialMatch;
    private transient String mainText;
    private transient String secondaryText;

    public CustomAddress() {
    }

    /**
     * From a Places prediction; the components are filled in later from the place details.
     */
    public CustomAddress(String fullText, String placeId, String primaryText, String secondaryText) {
        // The full text becomes the landmark, so it is the display text from the start.
        landmark = fullText;
        googlePlaceId = placeId;
        mainText = primaryText;
        this.secondaryText = secondaryText;
    }

    /**
     * Copies the transient fields too, which a Serializable round trip would drop; strings are
     * shared, as they are immutable.
     */
    public CustomAddress getCustomAddressClone() {
        CustomAddress clone = new CustomAddress(landmark, googlePlaceId, mainText, secondaryText);
        clone.id = id;
        clone.streetNumber = streetNumber;
        clone.street = street;
        clone.postalCode = postalCode;
        clone.city = city;
        clone.state = state;
        clone.country = country;
        clone.latitude = latitude;
        clone.longitude = longitude;
        clone.formattedAddress = formattedAddress;
        clone.partialMatch = partialMatch;
        return clone;
    }

    /**
     * Sets the formatted address to the display text before the address is sent.
     */
    public void assembleFormattedAddress() {
        // The landmark wins in toString, so a set landmark becomes the formatted address;
        // otherwise an existing formatted address is kept.
        formattedAddress = toString();
    }

    /**
     * The components as a search query, e.g. "12 Main St, Springfield, IL 62701, US"; it holds
     * the street number exactly as stored.
     */
    public String getSearchValue() {
        String value = StringUtil.stringAppender(", ", null, getStreetLine(), getAreaLine());
        // Unlike toString, this prefers the components over the landmark; it falls back to the
        // display text only when they give nothing.
        return StringUtil.isEmpty(value) ? toString() : value;
    }

    /**
     * The prediction's primary text, else number and street, else the whole display text.
     */
    public String getMainAddress() {
        // mainText is set only through the prediction constructor, which the clone also uses.
        if (mainText != null)
            return mainText;
        String line = getStreetLine();
        return StringUtil.isEmpty(line) ? toString() : line;
    }

    /**
     * The prediction's secondary text, else city, state, postal code and country; null when the
     * main line already shows the whole address.
     */
    public String getAdditionalAddress() {
        if (mainText != null)
            return secondaryText;
        // With no street line, getMainAddress already shows the whole display text, so there is no
        // second line.
        return StringUtil.isEmpty(getStreetLine()) ? null : getAreaLine();
    }

    private String getStreetLine() {
        return StringUtil.stringAppender(" ", null, streetNumber, street);
    }

    private String getAreaLine() {
        // State and postal code form one part, e.g. "IL 62701".
        return StringUtil.stringAppender(", ", null, city, StringUtil.stringAppender(" ", null, state, postalCode), country);
    }

    @Override
    public String toString() {
        // A landmark or formatted address wins over the components, even after these are filled
        // in.
        if (!StringUtil.isEmpty(landmark))
            return landmark;
        if (!StringUtil.isEmpty(formattedAddress))
            return formattedAddress;
        return StringUtil.stringAppender(", ", null, getStreetLine(), getAreaLine());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    /**
     * An ISO country code, e.g. "US".
     */
    public void setCountry(String country) {
        this.country = country;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getGooglePlaceId() {
        return googlePlaceId;
    }

    public void setGooglePlaceId(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public boolean isPartialMatch() {
        return partialMatch;
    }

    public void setPartialMatch(boolean partialMatch) {
        this.partialMatch = partialMatch;
    }
}
