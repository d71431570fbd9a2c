/*
 * Holds one price quote read from JSON through Gson field names, and turns its raw type and prices
 * into display text. getTypeLabel, isFixedPrice and getPriceString all test the same raw type
 * string against FIXED or ESTIMATE, ignoring case. So one raw value picks both the label and the
 * price layout. Equality and hashing use only the id.
 */
package com.evsatix.icabbi.entities;

import android.content.Context;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.helper.ZoomSingleton;
import com.evsatix.icabbi.util.Util;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Quote implements Serializable {

    private static final String TYPE_ESTIMATE = "ESTIMATE";
    private static final String TYPE_FIXED = "FIXED";

    @SerializedName("id")
    private long id;
    @SerializedName("quotaType")
    private String typeRaw;
    @SerializedName("currency")
    private String currency;
    @SerializedName("price")
    private double price;
    @SerializedName("minPrice")
    private double priceMin;
    @SerializedName("maxPrice")
    private double priceMax;
    @SerializedName("vehicleType")
    private Vehicle vehicle;
    @SerializedName("eta")
    private Integer eta;
    /**
     * Gson leaves this field out of JSON in both directions when it is built to honour Expose
     * annotations, so the company must be set through setCompany.
     */
    @Expose(serialize = false, deserialize = false)
    private Company company;

    /**
     * Two quotes are equal when their ids match, whatever their prices, type or vehicle differ;
     * any non-Quote or null falls to Object.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Quote)
            return id == ((Quote) o).getId();
        else
            return super.equals(o);
    }

    /**
     * Folds the high 32 bits of the id into the low 32 bits so equal ids give equal hashes; for
     * example id 2^32 + 1 gives 1 XOR 1 in the low word, which is 0.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Unknown types are shown as they are, and a null type formats as "(null)" because
     * String.format prints null that way.
     */
    public String getTypeLabel(Context context) {
        String stringType = typeRaw;
        if (TYPE_ESTIMATE.equalsIgnoreCase(typeRaw)) {
            stringType = context.getString(R.string.estimate);
        }
        if (TYPE_FIXED.equalsIgnoreCase(typeRaw)) {
            stringType = context.getString(R.string.fixed);
        }
        return String.format("(%s)", stringType);
    }

    /**
     * A positive single price is enough; otherwise the range must be non-negative, ordered and
     * above zero at the top. For example, price 0, min 5 and max 10 gives true, while min 12 and
     * max 10 gives false.
     */
    public boolean hasPrice() {
        return (this.price > 0 || (this.priceMin >= 0 && this.priceMax > 0 && this.priceMin <= this.priceMax));
    }

    public boolean isFixedPrice() {
        return TYPE_FIXED.equalsIgnoreCase(typeRaw);
    }

    /**
     * The fixed branch and the fallback give the same text, the sign then the single price; only
     * ESTIMATE shows the range as sign, min, "-", sign, max.
     */
    public String getPriceString() {
        if (TYPE_FIXED.equalsIgnoreCase(typeRaw))
            return Util.getCurrencySign(currency) + ZoomSingleton.getInstance().getRoundedPrice(this.price);
        else if (TYPE_ESTIMATE.equalsIgnoreCase(typeRaw))
            return Util.getCurrencySign(currency) + ZoomSingleton.getInstance().getRoundedPrice(this.priceMin) + "-" + Util.getCurrencySign(currency) + ZoomSingleton.getInstance().getRoundedPrice(this.priceMax);
        else
            return Util.getCurrencySign(currency) + ZoomSingleton.getInstance().getRoundedPrice(this.price);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTypeRaw() {
        return typeRaw;
    }

    public void setTypeRaw(String typeRaw) {
        this.typeRaw = typeRaw;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPriceMin() {
        return priceMin;
    }

    public void setPriceMin(double priceMin) {
        this.priceMin = priceMin;
    }

    public double getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(double priceMax) {
        this.priceMax = priceMax;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Integer getEta() {
        return eta;
    }

    public void setEta(Integer eta) {
        this.eta = eta;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }
}
