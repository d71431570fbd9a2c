/*
 * Thank-you screen for an immediate booking that polls the booking's ride status and moves on when
 * it changes. Each resume starts a TrackBookingTask. Its assistant stores the fetched booking and,
 * depending on the status, opens the track-ride screen, opens the rating screen, marks the booking
 * as cancelled, or updates the message and polls again. Polling stops in onStop and when a
 * cancellation starts, and restarts if the cancellation fails. Once bookingCanceled is set, both
 * cancel and back lead to the main screen.
 */
package com.evsatix.icabbi.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.MainActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.SingleLevelActivity;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.booking.TrackBookingTask;
import com.evsatix.icabbi.util.LogUtil;

public class ThankYouAsapFragment extends ThankYouFragment {

    private TrackBookingTask trackRideTask;

    private boolean bookingCanceled;

    private TextView tvStatusMessage;

    private View progress;

    private TrackBookingAssistant trackRideAssistant = new TrackBookingAssistant();

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts on every resume because onStop stops it.
        refreshBooking();
    }

    @Override
    protected void setupLayout(View view) {
        ((ViewStub) view.findViewById(R.id.fty_stub_asap)).inflate();

        progress = view.findViewById(R.id.fty_asap_progress);
        tvStatusMessage = (TextView) view.findViewById(R.id.fty_asap_status_message);

        // INVISIBLE keeps the button's space in the layout while hiding it from the user.
        view.findViewById(R.id.fty_back).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.fty_back).setOnClickListener(null);
    }

    /***************************************************************************
    *                               Public Methods                             *
    ***************************************************************************/

    @Override
    public void onStop() {
        AsyncTaskUtil.stopAsyncTask(trackRideTask);
        super.onStop();
    }

	/***************************************************************************
	 *                                 Private Methods                            *
	 ***************************************************************************/

    private void refreshBooking(){
        // Uses the id of the booking currently held, which each poll result replaces.
        trackRideTask = AsyncTaskUtil.stopAndStartAsyncTask(trackRideTask, new TrackBookingTask(trackRideAssistant, getActivity(), booking.getId()));
    }

    private void goToTrackRide(){
        Bundle extras = new Bundle();
        extras.putSerializable("booking", booking);
        SingleLevelActivity.start(getActivity(), SecondLevelContent.TRACK_RIDE, extras);
        // Finishing here means back from the next screen does not return to this one.
        getActivity().finish();
    }

    private void goToRateRide(){
        Bundle extras = new Bundle();
        extras.putSerializable("booking", booking);
        extras.putBoolean("go_to_main_screen", true);
        SingleLevelActivity.start(getActivity(), SecondLevelContent.RATE_RIDE, extras);
        getActivity().finish();
    }

    private void updateStatusMessage(){
        tvStatusMessage.setText(booking.getStatusText(getActivity()));
    }

    private void updateProgress(){
        // Statuses that end the ride hide the spinner. TRANSFERRED hides it too, although the
        // assistant keeps polling in that case.
        switch (booking.getBookingRideStatus()){
            case TRANSFERRED:
            case NOSHOW:
            case CUSTOMER_CANCELLED:
            case DISPATCH_CANCELLED:
            case DRIVER_CANCELLED:
                progress.setVisibility(View.INVISIBLE);
                break;
            default:
                progress.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onCancelClicked() {
        // When a poll has already reported a cancellation, no cancel request is sent and the
        // success path runs directly.
        if(bookingCanceled){
            onBookingCancellationSuccess();
        } else {
            super.onCancelClicked();
        }
    }

    @Override
    protected void onBookingCancellationStarted() {
        // Polling stops first, so a status result cannot navigate away while the cancellation is
        // in progress.
        AsyncTaskUtil.stopAsyncTask(trackRideTask);
        super.onBookingCancellationStarted();
    }

    @Override
    protected void onBookingCancellationSuccess() {
        // Starts MainActivity before the base method finishes this activity.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().startActivity(intent);
        super.onBookingCancellationSuccess();
    }

    @Override
    protected void onBookingCancellationFailed() {
        super.onBookingCancellationFailed();
        // Polling was stopped when the cancellation started, so a failure restarts it.
        refreshBooking();
    }

    @Override
    public boolean onBackPressed() {
        // Takes the back press only after a cancellation; otherwise the host handles it.
        if(bookingCanceled) {
            onBookingCancellationSuccess();
            return true;
        } else {
            return false;
        }
    }


    /***************************************************************************
	 *                                  Assistants                              *
	 ***************************************************************************/

    private class TrackBookingAssistant extends CustomAsyncTaskAssistant<TrackBookingTask> {

        @Override
        public void onPostExecute(TrackBookingTask cat) {

            // A null result starts the next poll at once, with no delay.
            if(cat.getBooking() == null){
                refreshBooking();
            } else {
                // Replacing the shared booking field means later cancel and navigation steps use
                // the latest data.
                booking = cat.getBooking();

                try{
                    switch (booking.getBookingRideStatus()){
                        case WAIT:
                        case FOLLOWON:
                        case ARRIVED:
                        case MADECONTACT:
                        case ENROUTE:
                        case DROPPINGOFF:
                            goToTrackRide();
                            break;
                        case NOSHOW:
                        case CUSTOMER_CANCELLED:
                        case DRIVER_CANCELLED:
                        case DISPATCH_CANCELLED:
                            updateStatusMessage();
                            updateProgress();
                            // No new poll starts here, so the screen stays until the user taps
                            // cancel or back.
                            bookingCanceled = true;
                            break;
                        case COMPLETE:
                        case COMPLETED:
                            goToRateRide();
                            break;
                        default:
                            updateStatusMessage();
                            updateProgress();
                            // Every other status keeps the loop going: each result starts the next
                            // request.
                            refreshBooking();
                    }
                } catch (Exception e){
                    LogUtil.e(getClass(), e.getMessage(), e);
                    refreshBooking();
                }
            }
        }
    }
}
