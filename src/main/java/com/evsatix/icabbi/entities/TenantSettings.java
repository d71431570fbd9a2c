/*
 * Holds per-tenant booking and payment switches. It has no setters or constructor taking values,
 * so each flag stays false unless something writes the fields directly.
 */
package com.evsatix.icabbi.entities;

public class TenantSettings {
    private boolean disableClosestAvailabeleCar;
    private boolean dropoffMustBeDefined;
    private boolean showCanceledJobsOnBookingHistory;
    private boolean allowCashPayment;
    private boolean allowCreditCardPayment;

    public boolean isDisableClosestAvailabeleCar() {
        return disableClosestAvailabeleCar;
    }

    public boolean isShowCanceledJobsOnBookingHistory() {
        return showCanceledJobsOnBookingHistory;
    }

    public boolean isDropoffMustBeDefined() {
        return dropoffMustBeDefined;
    }

    public boolean isAllowCashPayment() {
        return allowCashPayment;
    }

    public boolean isAllowCreditCardPayment() {
        return allowCreditCardPayment;
    }
}
