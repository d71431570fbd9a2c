/*
 * Shows a live map and a sliding panel that track one booking's driver until the ride ends. A
 * TrackBookingTask fetches the booking on creation, on resume, from setBooking and whenever a
 * five-second countdown reaches zero. The fetch's assistant either refreshes the views and markers
 * or moves to the rating, new-booking or thank-you screen, and then starts a new countdown. A
 * java.util.Timer drives that countdown, posting each tick to the UI thread. The cancel, rate,
 * call and share-ETA buttons run their own tasks or screens, and onStop stops the timer, the
 * dialog and every task this fragment keeps.
 */
package com.evsatix.icabbi.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.MainActivity;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.SingleLevelActivity;
import com.evsatix.icabbi.customviews.CustomMapView;
import com.evsatix.icabbi.customviews.slideuppanel.SlidingUpPanelLayout;
import com.evsatix.icabbi.dialogs.Dialogs;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.helper.AndroidActions;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.helper.PicassoCircleTransformation;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.booking.CancelBookingTask;
import com.evsatix.icabbi.tasks.booking.GetTrackBookingUrlTask;
import com.evsatix.icabbi.tasks.booking.TrackBookingTask;
import com.evsatix.icabbi.util.LogUtil;
import com.evsatix.icabbi.util.ResourcesUtil;
import com.evsatix.icabbi.util.StringUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;

import java.util.Timer;

public class TrackRideFragment extends MapFragment {

    /**
     * One tick every UPDATE_TIMER_MILLIS, and UPDATE_DELAY_SECONDS ticks between fetches, so a
     * fetch follows about 5 seconds after the previous one finished.
     */
    private static final int UPDATE_TIMER_MILLIS = 1000, UPDATE_DELAY_SECONDS = 5;

    private SlidingUpPanelLayout slidingPanel;
    private View panelHeader, panelContent, openCloseButton;

    private TextView tvMessage, tvHeaderName, tvContentName, tvHeaderVehicle, tvContentVehicle, tvHeaderPlate, tvContentPlate, tvStatusMessage;
    private ImageView ivHeaderImage, ivContentImage;
    private Dialog progressDialog;

    /**
     * A java.util.Timer cannot be reused once cancelled, and a TimerTask can be scheduled only
     * once, so startTimer replaces both each cycle.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Booking booking;
    private Marker pickupMarker, dropOffMarker, driverMarker;
    private TrackBookingTask trackBookingTask;
    private CancelBookingTask cancelBookingTask;
    private GetTrackBookingUrlTask getTBUrlTasl;
    private CustomAsyncTaskAssistant trackBookingAssistant, cancelBookingAssistant;
    private int headerHeight;
    /**
     * imageURL holds the last driver photo that was loaded, so repeated refreshes with the same
     * photo skip Picasso.
     */
    private String messagePrefix, messageSuffix, imageURL;
    /**
     * Resting positions of the header and content, used as the base of every slide offset.
     */
    private float headerY, contentY;
    private int messageValueColor, secondsUntilUpdate;
    /**
     * Each flag records that the camera has already framed the driver with that marker, so it is
     * framed once and not on every refresh.
     */
    private boolean centeredToPickupAndDriver, centeredToDropoffAndDriver;

    public TrackRideFragment() {
        // The TimerTask built here is replaced by startTimer before it is ever scheduled.
        secondsUntilUpdate = UPDATE_DELAY_SECONDS;
        trackBookingAssistant = new TrackBookingAssistant();
        cancelBookingAssistant = new CancelBookingAssistant();
        timerTask = new TimerTask();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments must hold a Serializable Booking under "booking", because every later
        // fetch uses its id.
        booking = (Booking) getArguments().getSerializable("booking");
        headerHeight = ResourcesUtil.getInstance(getActivity()).getDimensionPixelSize(R.dimen.ftr_panel_header_height);
        messagePrefix = getString(R.string.ftr_message_prefix);
        messageSuffix = getString(R.string.ftr_message_suffix);
        messageValueColor = ResourcesUtil.getInstance(getActivity().getApplicationContext()).getColor(R.color.red);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_track_ride, container, false);

        setupMapView((CustomMapView) view.findViewById(R.id.ftr_mapview), savedInstanceState);

        initViews(view);

        headerY = panelHeader.getY();
        // The content panel starts one header height below the header, so at full slide it takes
        // the header's old place.
        contentY = headerY + headerHeight;

        setupSlidingPanel(view);
        setupListeners(view);

        trackBookingTask = new TrackBookingTask(trackBookingAssistant, getActivity().getApplicationContext(), booking.getId());
        // First fetch. Its onPreExecute stops any countdown, and onPostExecute starts a new one.
        trackBookingTask.execute();
        return view;
    }

    private void initViews(View view) {
        panelHeader = view.findViewById(R.id.ftr_panel_header);
        openCloseButton = view.findViewById(R.id.ftr_open_close_button);
        panelContent = view.findViewById(R.id.ftr_panel_content);

        tvMessage = (TextView) view.findViewById(R.id.ftr_message);

        ivHeaderImage = (ImageView) view.findViewById(R.id.ftr_header_image);
        ivContentImage = (ImageView) view.findViewById(R.id.ftr_content_image);

        tvHeaderName = (TextView) view.findViewById(R.id.ftr_header_driver_name);
        tvContentName = (TextView) view.findViewById(R.id.ftr_content_driver_name);

        tvHeaderVehicle = (TextView) view.findViewById(R.id.ftr_header_vehicle);
        tvContentVehicle = (TextView) view.findViewById(R.id.ftr_content_vehicle);

        tvHeaderPlate = (TextView) view.findViewById(R.id.ftr_header_plate);
        tvContentPlate = (TextView) view.findViewById(R.id.ftr_content_plate);

        tvStatusMessage = (TextView) view.findViewById(R.id.ftr_status_message);
    }

    public void setupSlidingPanel(View view) {
        slidingPanel = (SlidingUpPanelLayout) view.findViewById(R.id.ftr_sliding_panel);
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Both views move up by headerHeight times the offset while they cross-fade. With
                // headerHeight 100 px and offset 0.5, each moves up 50 px at alpha 0.5. At offset
                // 1 the header is invisible and the content sits at headerY.
                panelHeader.setY(headerY - (headerHeight * slideOffset));
                panelContent.setY(contentY - (headerHeight * slideOffset));
                panelHeader.setAlpha(1 - slideOffset);
                panelContent.setAlpha(slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                super.onPanelExpanded(panel);
                // The button's selected state mirrors whether the panel is open, which lets its
                // drawable reflect the open or closed state.
                openCloseButton.setSelected(true);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                super.onPanelCollapsed(panel);
                openCloseButton.setSelected(false);
            }
        });
    }

    private void setupListeners(View view) {
        // Bottom buttons
        view.findViewById(R.id.ftr_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper gets the previous cancel task and a new one, and its return value
                // becomes the current task that onStop stops.
                cancelBookingTask = AsyncTaskUtil.stopAndStartAsyncTask(cancelBookingTask,
                        new CancelBookingTask(cancelBookingAssistant, getActivity(), booking));
            }
        });

        view.findViewById(R.id.ftr_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false keeps this tracking screen open beneath the rating screen.
                goToRateRide(false);
            }
        });

        view.findViewById(R.id.ftr_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidActions.callNumber(getActivity(), booking.getDriverPhone());
            }
        });
        view.findViewById(R.id.ftr_share_eta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL result is delivered to GetTrackBookingUrlAssistant, which shows the
                // shared progress dialog meanwhile.
                AsyncTaskUtil.stopAndStartAsyncTask(getTBUrlTasl,
                        new GetTrackBookingUrlTask(new GetTrackBookingUrlAssistant(), getActivity(), booking.getId()));
            }
        });
    }

    /**
     * Copies the latest booking into both the collapsed header and the expanded content, then
     * refreshes the map.
     */
    private void updateData() {
        tvHeaderName.setText(booking.getDriverName());
        tvContentName.setText(booking.getDriverName());

        tvHeaderPlate.setText(booking.getVehiclePlate());
        tvContentPlate.setText(booking.getVehiclePlate());

        tvHeaderVehicle.setText(booking.getVehicleRefAndModel());
        tvContentVehicle.setText(booking.getVehicleRefAndModel());

        tvStatusMessage.setText(booking.getStatusText(getActivity()));

        // The photo loads only when it is non-empty and differs from the last loaded URL, so
        // refreshes every few seconds do not reload the same image.
        if (!StringUtil.isEmpty(booking.getDriverPhoto()) && !booking.getDriverPhoto().equals(imageURL)) {
            imageURL = booking.getDriverPhoto();
            Picasso.with(getActivity().getApplicationContext())
                    .load(imageURL)
                    .transform(new PicassoCircleTransformation())
                    .into(ivHeaderImage);

            Picasso.with(getActivity().getApplicationContext())
                    .load(imageURL)
                    .transform(new PicassoCircleTransformation())
                    .into(ivContentImage);
        }


        updateMarkers();
    }

    private void updateMarkers() {
        try {
            // Update driver position marker
            if (booking.getDriverPosition() != null && booking.getDriverPosition().getLat() != 0
                    && booking.getDriverPosition().getLng() != 0) {
                if (driverMarker == null) {
                    driverMarker = addMarker(booking.getDriverPosition().getLatLng(), getPinResource());
                } else {
                    driverMarker.setPosition(booking.getDriverPosition().getLatLng());
                }
            }

            // Before pickup, ENROUTE, FOLLOWON and WAIT show the pickup pin. Every other status
            // shows the destination pin, so only one of the two is on the map at once.
            switch (booking.getBookingRideStatus()) {
                case ENROUTE:
                case FOLLOWON:
                case WAIT:
                    showPickupMarker();
                    hideDropOffMarker();
                    break;
                default:
                    showDropOffMarker();
                    hidePickupMarker();
                    break;
            }
        } catch (Exception e) {
            // Any failure while updating markers is logged and swallowed, so a map error does not
            // stop the refresh cycle.
            LogUtil.e(getClass(), e.getMessage(), e);
        }
    }

    private void showPickupMarker() {
        if (pickupMarker == null) {
            // The pickup pin comes from the booking's address. On first show it frames driver and
            // pickup together when the driver is known, or else it just moves the camera to the
            // pickup.
            pickupMarker = addMarker(new LatLng(booking.getAddress().getLatitude(), booking.getAddress().getLongitude()), R.drawable.ic_pin_pickup);
            if (driverMarker != null) {
                centerToLocations(ResourcesUtil.getInstance(getActivity()).getDimensionPixelSize(R.dimen.fnb_map_center_padding), driverMarker.getPosition(), pickupMarker.getPosition());
                centeredToPickupAndDriver = true;
            } else {
                moveCamera(pickupMarker.getPosition(), true);
            }
        } else if (!centeredToPickupAndDriver && driverMarker != null) {
            centerToLocations(ResourcesUtil.getInstance(getActivity()).getDimensionPixelSize(R.dimen.fnb_map_center_padding), driverMarker.getPosition(), pickupMarker.getPosition());
            centeredToPickupAndDriver = true;
        }
    }

    private void hidePickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.remove();
            pickupMarker = null;
            // Clearing the flag makes the camera frame the pair again if the pickup pin returns.
            centeredToPickupAndDriver = false;
        }
    }

    private void showDropOffMarker() {
        if (dropOffMarker == null) {
            // Without a destination no drop-off pin is made, so the method does nothing on each
            // refresh.
            if (booking.getDestination() != null) {
                dropOffMarker = addMarker(new LatLng(booking.getDestination().getLatitude(), booking.getDestination().getLongitude()), R.drawable.ic_pin_drop_off);
                if (driverMarker != null) {
                    centerToLocations(ResourcesUtil.getInstance(getActivity()).getDimensionPixelSize(R.dimen.fnb_map_center_padding), driverMarker.getPosition(), dropOffMarker.getPosition());
                    centeredToDropoffAndDriver = true;
                } else {
                    moveCamera(dropOffMarker.getPosition(), true);
                }
            }
        } else if (!centeredToDropoffAndDriver && driverMarker != null) {
            centerToLocations(ResourcesUtil.getInstance(getActivity()).getDimensionPixelSize(R.dimen.fnb_map_center_padding), driverMarker.getPosition(), dropOffMarker.getPosition());
            centeredToDropoffAndDriver = true;
        }
    }

    private void hideDropOffMarker() {
        if (dropOffMarker != null) {
            dropOffMarker.remove();
            dropOffMarker = null;
            centeredToDropoffAndDriver = false;
        }
    }

    private int getPinResource() {
        int resId = R.drawable.pin_taxi;
        // "LIMO" selects the limo pin, and any other make keeps the taxi pin.
        switch (booking.getVehicleMake()) {
            case "LIMO": resId = R.drawable.pin_limo; break;
            case "TAXi": default: break;
        }
        return resId;
    }

    /**
     * Updates the countdown message until the next tracking update
     */
    private void updateTime() {
        SpannableString ss = new SpannableString(messagePrefix + secondsUntilUpdate + messageSuffix);
        // The colour span runs from the end of the prefix to the start of the suffix, so it covers
        // just the digits: one character for 4, two for 10.
        ss.setSpan(new ForegroundColorSpan(messageValueColor), messagePrefix.length(),
                ss.length() - messageSuffix.length(), 0);
        tvMessage.setText(ss);
    }

    private void startTimer() {
        if (timer != null) {
            // Cancelling first keeps a single countdown running at a time.
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask();
        // The count restarts at 5, and the first tick comes one period after scheduling.
        secondsUntilUpdate = UPDATE_DELAY_SECONDS;
        timer.schedule(timerTask, UPDATE_TIMER_MILLIS, UPDATE_TIMER_MILLIS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The helper gets the old tracking task and a new one, and the returned task becomes the
        // current one. Its onPreExecute stops the countdown and onPostExecute starts a fresh one.
        trackBookingTask = AsyncTaskUtil.stopAndStartAsyncTask(trackBookingTask,
                new TrackBookingTask(trackBookingAssistant, getActivity().getApplicationContext(), booking.getId()));
    }

    @Override
    public void onStop() {
        // Everything that could call back into this screen is stopped here: the countdown, the
        // dialog and the three tasks held in fields.
        if (timer != null) {
            timer.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        AsyncTaskUtil.stopAsyncTasks(trackBookingTask, cancelBookingTask, getTBUrlTasl);
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Starting camera at a fixed constant location, zoom 10, without animation, until the
        // markers move it.
        moveCamera(Constants.CENTER_LOCATION, 10.0F, false);
    }

    private void goToRateRide(boolean finishActivity) {
        Bundle args = new Bundle();
        args.putSerializable("booking", booking);
        // The flag goes to the rating screen under "go_to_main_screen". When true, rating opens in
        // a single-level activity and this activity finishes.
        args.putBoolean("go_to_main_screen", finishActivity);
        if (finishActivity) {
            SingleLevelActivity.start(getActivity(), SecondLevelContent.RATE_RIDE, args);
            getActivity().finish();
        } else {
            SecondLevelActivity.start(getActivity(), SecondLevelContent.RATE_RIDE, args);
        }
    }

    /**
     * Opens the main screen with a fade and finishes this activity.
     */
    private void goToNewBooking() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getActivity().finish();
    }

    private void goToThankYou() {
        Bundle args = new Bundle();
        args.putSerializable("booking", booking);
        SingleLevelActivity.start(getActivity(), SecondLevelContent.THANK_YOU_ASAP, args);
        getActivity().finish();
    }

    /**
     * Replaces the tracked booking and fetches it at once. The fragment must be attached, because
     * getActivity supplies the context.
     */
    public void setBooking(Booking booking) {
        this.booking = booking;
        if (timer != null) {
            timer.cancel();
        }

        trackBookingTask = AsyncTaskUtil.stopAndStartAsyncTask(trackBookingTask,
                new TrackBookingTask(trackBookingAssistant, getActivity().getApplicationContext(), booking.getId()));
    }

    private class TrackBookingAssistant extends CustomAsyncTaskAssistant<TrackBookingTask> {
        @Override
        public void onPreExecute(TrackBookingTask cat) {
            super.onPreExecute(cat);
            // While a fetch runs, the message shows the updating text and the countdown is
            // stopped, so no second fetch starts from a tick.
            tvMessage.setText(R.string.updating);
            if (timer != null) {
                timer.cancel();
            }
        }

        @Override
        public void onPostExecute(TrackBookingTask cat) {
            // A cancelled fetch is ignored completely and does not restart the countdown.
            if (!cat.isCancelled()) {
                if (cat.isSuccess()) {
                    booking = cat.getBooking();
                    // Statuses of an active ride refresh the screen. COMPLETE or COMPLETED leaves
                    // for rating, or for a new booking if already rated. Any other status leaves
                    // for the thank-you screen.
                    switch (booking.getBookingRideStatus()) {
                        case ENROUTE:
                        case FOLLOWON:
                        case WAIT:
                        case MADECONTACT:
                        case DROPPINGOFF:
                        case ARRIVED:
                            updateData();
                            break;
                        case COMPLETE:
                        case COMPLETED:
                            // A positive rating or the has-rating flag counts as already rated,
                            // which skips the rating screen.
                            if (booking.getRating() > 0 || booking.isHasRating()) {
                                goToNewBooking();
                            } else {
                                goToRateRide(true);
                            }

                            break;
                        default:
                            goToThankYou();
                    }
                    updateData();
                } else {
                    // On failure the previous booking stays and only the task's error message is
                    // shown.
                    Toast.makeText(getActivity(), cat.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                // Success and failure both restart the five-second countdown.
                startTimer();
            }
        }
    }

    private class CancelBookingAssistant extends CustomAsyncTaskAssistant<CancelBookingTask> {
        @Override
        public void onPreExecute(CancelBookingTask cat) {
            super.onPreExecute(cat);
            if (timer != null) {
                timer.cancel();
            }
            // The dialog is built lazily and shared with the share-ETA assistant.
            if (progressDialog == null) {
                progressDialog = Dialogs.buildProgressDialog(getActivity(), R.string.please_wait);
            }
            progressDialog.show();
            // Tracking is stopped so a tracking result cannot navigate away or restart the
            // countdown while the cancel runs.
            AsyncTaskUtil.stopAsyncTask(trackBookingTask);
        }

        @Override
        public void onPostExecute(CancelBookingTask cat) {
            progressDialog.dismiss();
            // On success the user returns to the main screen with a fade. On failure the countdown
            // resumes and the error is shown.
            if (cat.isSuccess()) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                getActivity().finish();
            } else {
                startTimer();
                Toast.makeText(getActivity(), cat.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class TimerTask extends java.util.TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, so the count is changed and read only inside the posted
            // Runnable, on the UI thread; with a 1000 ms period and a start of 5 the UI sees 4, 3,
            // 2, 1 and then 0, which triggers the fetch, however late the ticks run.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    secondsUntilUpdate--;
                    // When the activity is finishing or destroyed, a tick does nothing beyond the
                    // decrement.
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        if (secondsUntilUpdate == 0) {
                            // This timer stops before the fetch, and the fetch's onPostExecute
                            // schedules a new one.
                            timer.cancel();
                            trackBookingTask = AsyncTaskUtil.stopAndStartAsyncTask(trackBookingTask,
                                    new TrackBookingTask(trackBookingAssistant, getActivity().getApplicationContext(), booking.getId()));
                        } else {
                            updateTime();
                        }
                    }
                }
            });
        }
    }

    private class GetTrackBookingUrlAssistant extends CustomAsyncTaskAssistant<GetTrackBookingUrlTask> {
        @Override
        public void onPreExecute(GetTrackBookingUrlTask cat) {
            super.onPreExecute(cat);
            // Reuses the progress dialog the cancel flow may have built, or builds it here.
            if(progressDialog == null)
                progressDialog = Dialogs.buildProgressDialog(getActivity(), R.string.please_wait);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(GetTrackBookingUrlTask cat) {
            // Hands the URL from the task to AndroidActions.sendSMS, then closes the dialog.
            AndroidActions.sendSMS(getActivity(), cat.getUrl(), "");

            progressDialog.dismiss();
        }

        @Override
        public void onCancelled(GetTrackBookingUrlTask cat) {
            // On cancellation the dialog closes and the task's error message is shown.
            progressDialog.dismiss();
            Toast.makeText(getActivity(), cat.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
