/*
 * Shows one booking, taken from the fragment arguments under "booking", as a bold-labelled HTML
 * summary with a button to cancel it. A tap starts a CancelBookingTask whose assistant swaps the
 * button for a progress view while it runs. On success the assistant closes the host activity; on
 * failure it shows the error in a toast and brings the button back. Any running task is stopped in
 * onDestroy.
 */
package com.evsatix.icabbi.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.booking.CancelBookingTask;
import com.evsatix.icabbi.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ReviewBookingFragment extends Fragment {

    private TextView tvDescription;
    private Booking booking;

    private CancelBookingTask cbTask;
    private View button;
    private View progress;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_review_booking, container, false);

        tvDescription = (TextView) view.findViewById(R.id.frb_description);
        // The arguments must hold a Booking under "booking", since every summary line below reads
        // from it; missing arguments throw here.
        booking = (Booking) getArguments().getSerializable("booking");

        // Builds five labelled lines joined by "<br/><br/>", so each pair of lines has a blank
        // line between them. The date uses US month abbreviations and a 12-hour clock with AM/PM.
        final String description = StringUtil.stringAppender("<br/><br/>", null,
                "<b>Pickup:</b> " + booking.getAddressText(),
                "<b>Date:</b> " + new SimpleDateFormat("MMM d yyyy, h:mm a", Locale.US).format(booking.getDate()),
                "<b>Company:</b> " + booking.getCompanyName(),
                "<b>Status:</b> " + booking.getBookingStatusRaw(),
                "<b>Payment:</b> " + booking.getPaymentTypeRaw()
        );

        // Html.fromHtml turns the <b> tags into bold labels and each <br/> into a line break.
        tvDescription.setText(Html.fromHtml("<html>" + description + "</html>"));

        button = view.findViewById(R.id.frb_btn_cancel);
        progress = view.findViewById(R.id.frb_progress);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap builds a new task from the current booking and keeps the returned task,
                // so onDestroy can stop it.
                cbTask = AsyncTaskUtil.stopAndStartAsyncTask(cbTask, new CancelBookingTask(assistant, getActivity(), booking));

            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        AsyncTaskUtil.stopAsyncTask(cbTask);
        super.onDestroy();
    }

    /***************************************************************************
    *                                  Assistants                              *
    ***************************************************************************/

    private CustomAsyncTaskAssistant<CancelBookingTask> assistant = new CustomAsyncTaskAssistant<CancelBookingTask>() {

        @Override
        public void onPreExecute(CancelBookingTask cat) {
            super.onPreExecute(cat);
            // Hiding the button while the task runs stops a second tap from starting another
            // cancellation.
            progress.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(CancelBookingTask cat) {
            if (cat.isSuccess()) {
                // Success ends the whole host activity, not just this fragment.
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), cat.getErrorMessage(), Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
            }
        }

    };
}
