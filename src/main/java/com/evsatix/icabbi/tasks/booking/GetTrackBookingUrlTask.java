/*
 * Asks BookingProcessor for a tracking URL for one booking and keeps it for getUrl. onSuccess
 * accepts the reply only when its URL is non-empty according to StringUtil.isEmpty. An empty or
 * missing URL leaves success unset and getUrl null.
 */
package com.evsatix.icabbi.tasks.booking;

import android.content.Context;

import com.evsatix.icabbi.entities.responses.TrackBookingUrlResponse;
import com.evsatix.icabbi.http.processors.BookingProcessor;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;
import com.evsatix.icabbi.util.StringUtil;

public class GetTrackBookingUrlTask extends ProcessorAsyncTask<TrackBookingUrlResponse> {

    private Context context;
    private long bookingId;

    private String url;

    public GetTrackBookingUrlTask(CustomAsyncTaskAssistant ata, Context context, long bookingId) {
        super(ata);
        this.context = context;
        this.bookingId = bookingId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        BookingProcessor.getTrackBookingUrl(context, this, bookingId);

        return super.doInBackground(params);
    }

    @Override
    public void onSuccess(TrackBookingUrlResponse response) {
        // Success depends on the content, not just on onSuccess being reached: a reply carrying no
        // URL is treated like no reply.
        if (!StringUtil.isEmpty(response.getUrl())) {
            this.url = response.getUrl();
            success = true;
        }
    }

    @Override
    public Class<TrackBookingUrlResponse> getParameterClass() {
        return TrackBookingUrlResponse.class;
    }

    public String getUrl() {
        return url;
    }
}
