/*
 * Lists the bookings of one status, upcoming or completed, which onAttach reads from the arguments
 * along with a toolbar title. onCreateView sets the title and picks the progress colour,
 * empty-list message and adapter for that status. It then starts a GetBookingsTask, whose
 * assistant fills the adapter, shows the empty message when there are no bookings, and hides the
 * progress wheel. A booking returned from the rate-ride screen replaces its row in the adapter,
 * and the loading task is stopped in onDestroy.
 */
package com.evsatix.icabbi.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.SecondLevelScreen;
import com.evsatix.icabbi.activities.ToolbarActivity;
import com.evsatix.icabbi.adapters.CompletedRidesAdapter;
import com.evsatix.icabbi.adapters.RidesAdapter;
import com.evsatix.icabbi.customviews.ProgressWheel;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.BookingStatus;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.booking.GetBookingsTask;
import com.evsatix.icabbi.util.ResourcesUtil;
import com.evsatix.icabbi.util.Util;

public class RidesFragment extends Fragment implements SecondLevelScreen {

    private BookingStatus bookingStatus;

    private String title;

    private GetBookingsTask gbTask;

    private GetBookingsAssistant gbAssistant = new GetBookingsAssistant();

    private TextView tvEmpty;

    private ProgressWheel progressView;

    private RidesAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These are read in onAttach so they are set before onCreateView and initViews use them.
        bookingStatus = (BookingStatus) getArguments().getSerializable("booking_status");
        title = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rides, container,  false);
        setTitle();
        initViews(view);

        // Loading starts only after initViews, because the assistant writes to adapter, tvEmpty
        // and progressView.
        gbTask = new GetBookingsTask(gbAssistant, getActivity().getApplicationContext(), bookingStatus);
        gbTask.execute();

        return view;
    }

    private void setTitle(){
        // Only a ToolbarActivity host gets the title; any other host is left unchanged.
        if(getActivity() instanceof ToolbarActivity){
            ((ToolbarActivity)getActivity()).setToolbarTitle(title);
        }
    }

    public void initViews(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.frides_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressView = (ProgressWheel) view.findViewById(R.id.frides_progress);

        tvEmpty = (TextView) view.findViewById(R.id.frides_empty_message);

        // Each status has its own bar colour, empty message and adapter. Both adapters start with
        // a null list until the task delivers bookings.
        switch (bookingStatus){
            case UPCOMING:
                progressView.setBarColor(ResourcesUtil.getInstance(getActivity().getApplicationContext()).getColor(R.color.ir_header_upcoming));
                tvEmpty.setText(R.string.frides_upcoming_empty);
                adapter = new RidesAdapter(null);
                break;
            case COMPLETED:
                progressView.setBarColor(ResourcesUtil.getInstance(getActivity().getApplicationContext()).getColor(R.color.ir_header_completed));
                tvEmpty.setText(R.string.frides_completed_empty);
                // CompletedRidesAdapter is assigned to the RidesAdapter field, so both cases share
                // setBookings and updateBooking.
                adapter = new CompletedRidesAdapter(this, null);
                break;
        }

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RATE_RIDE result with RESULT_OK is handled. A missing booking extra is ignored.
        if(requestCode == Constants.Actions.RATE_RIDE && resultCode == Activity.RESULT_OK){
            Booking booking = (Booking)data.getSerializableExtra("booking");
            if(booking != null){
                adapter.updateBooking(booking);
            }
        }
    }

    @Override
    public void onDestroy() {
        AsyncTaskUtil.stopAsyncTask(gbTask);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false means this screen does not take the back press for itself.
        return false;
    }

    @Override
    public boolean useToolbarVisible() {
        return true;
    }

    /***************************************************************************
    *                                  Assistants                              *
    ***************************************************************************/

    private class GetBookingsAssistant extends CustomAsyncTaskAssistant<GetBookingsTask> {

        @Override
        public void onPostExecute(GetBookingsTask cat) {
            // On failure the list and empty message stay as they were. The progress wheel is
            // hidden in both cases.
            if(cat.isSuccess()){
                adapter.setBookings(cat.getBookings());
                // The message shows when the result is null or empty, for example zero completed
                // rides, and is hidden otherwise.
                tvEmpty.setVisibility(Util.isListEmptyOrNull(cat.getBookings()) ? View.VISIBLE : View.GONE);
            }

            progressView.setVisibility(View.GONE);
        }

    }
}
