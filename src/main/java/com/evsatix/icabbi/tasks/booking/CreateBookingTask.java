/*
 * Turns a chosen Quote into a booking. doInBackground builds CreateBookingRequestParams from the
 * quote id, payment type, optional card id and instructions, then sends them through
 * BookingProcessor. onSuccess stores the booking the server returns for getCreatedBooking. Two
 * constructors fix the payment choice, and the card constructor always sets the type to
 * CREDIT_CARD.
 */
package com.evsatix.icabbi.tasks.booking;

import android.content.Context;

import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.PaymentType;
import com.evsatix.icabbi.entities.Quote;
import com.evsatix.icabbi.entities.requestparams.CreateBookingRequestParams;
import com.evsatix.icabbi.entities.responses.BookingResponse;
import com.evsatix.icabbi.http.processors.BookingProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;

public class CreateBookingTask extends ProcessorAsyncTask<BookingResponse> {

    private Context context;

    private Quote quote;
    private CreditCard creditCard;
    private PaymentType paymentType;
    private String instructions;

    private Booking createdBooking;

    /**
     * For payment chosen without a card object. creditCard stays null here, so even if CREDIT_CARD
     * is passed, no card id is sent.
     */
    public CreateBookingTask(CustomAsyncTaskAssistant ata, Context context, Quote quote, PaymentType paymentType,
                             String instructions) {
        super(ata);
        this.context = context;
        this.quote = quote;
        this.paymentType = paymentType;
        this.instructions = instructions;
    }

    /**
     * Pairs the card with PaymentType.CREDIT_CARD, so the card id always reaches the request built
     * in doInBackground.
     */
    public CreateBookingTask(CustomAsyncTaskAssistant ata, Context context, Quote quote, CreditCard creditCard,
                             String instructions) {
        super(ata);
        this.context = context;
        this.quote = quote;
        this.creditCard = creditCard;
        this.instructions = instructions;
        this.paymentType = PaymentType.CREDIT_CARD;
    }

    @Override
    protected Void doInBackground(Void... params) {
        CreateBookingRequestParams requestParams = new CreateBookingRequestParams();
        requestParams.setQuoteId(quote.getId());
        requestParams.setPaymentType(paymentType.requestValue);
        // Both checks are needed: the first constructor may pass CREDIT_CARD without a card, and a
        // card object is only ever set together with CREDIT_CARD.
        if (paymentType == PaymentType.CREDIT_CARD && creditCard != null) {
            requestParams.setCreditCardId(creditCard.getId());
        }
        // Instructions are passed on as given, including null.
        requestParams.setInstructions(instructions);

        BookingProcessor.createBooking(context, this, requestParams);

        return super.doInBackground(params);
    }

    @Override
    public void onSuccess(BookingResponse response) {
        success = true;
        // createdBooking stays null until this runs.
        createdBooking = response.getBooking();
    }

    @Override
    public Class<BookingResponse> getParameterClass() {
        return BookingResponse.class;
    }

    public Booking getCreatedBooking() {
        return createdBooking;
    }
}
