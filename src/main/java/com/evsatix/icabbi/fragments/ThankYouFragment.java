/*
 * Base for the thank-you screens shown after a booking. onAttach reads the booking and looks up an
 * optional background drawable by name. onCreateView inflates the shared layout, sets the
 * background, confirmation number and company logo, calls the subclass setupLayout, and then wires
 * the back and cancel buttons. Cancellation runs through onCancelClicked and a CancelBookingTask,
 * whose assistant shows a progress dialog and calls the started, success and failed hooks that
 * subclasses override. The protected booking field is shared with subclasses.
 */
package com.evsatix.icabbi.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.SecondLevelScreen;
import com.evsatix.icabbi.dialogs.Dialogs;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.booking.CancelBookingTask;
import com.evsatix.icabbi.util.ResourcesUtil;
import com.squareup.picasso.Picasso;

public abstract class ThankYouFragment extends Fragment implements SecondLevelScreen {

    protected Booking booking;

    private int thankYouBackgroundRes;

    private Dialog cancelBookingDialog;

    private CancelBookingTask cancelBookingTask;

    /***************************************************************************
     *                               Public Methods                             *
     ***************************************************************************/

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subclasses read this field in setupLayout, so it must be set before onCreateView.
        booking = (Booking) getArguments().getSerializable("booking");
        // Looks up the drawable by name at runtime. onCreateView treats any id above 0 as found
        // and otherwise uses the default taxi-street background.
        thankYouBackgroundRes = ResourcesUtil.getInstance(activity).getIdForResName(activity, "background_thank_you", ResourcesUtil.DefTypes.DRAWABLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thank_you, container, false);

        if(thankYouBackgroundRes > 0) {
            // The decoded bitmap is wrapped with FILL gravity, so the image stretches to the
            // view's size.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), thankYouBackgroundRes);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            bitmapDrawable.setGravity(Gravity.FILL);
            view.setBackground(bitmapDrawable);
        } else {
            view.setBackgroundResource(R.drawable.background_bitmap_taxi_street);
        }

        setupConfNum((TextView) view.findViewById(R.id.fty_conf_num));

        Picasso.with(getActivity()).load(booking.getCompanyLogoUrl()).into((ImageView) view.findViewById(R.id.fty_company_logo_main));

        // Runs before the button listeners are attached; views from the subclass's stub exist only
        // after this call.
        setupLayout(view);

        view.findViewById(R.id.fty_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        view.findViewById(R.id.fty_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked();
            }
        });

        return view;
    }

    protected void onCancelClicked(){
        if(booking != null) {
            // A booking already marked as cancelled skips the request and goes straight to the
            // success hook.
            if (booking.isAlreadyCancelled()) {
                onBookingCancellationSuccess();
            } else {
                // Each attempt gets a new assistant. The task is kept so onStop can stop it.
                cancelBookingTask = AsyncTaskUtil.stopAndStartAsyncTask(cancelBookingTask, new CancelBookingTask(new CancelBookingAssistant(), getActivity(), booking));
            }
        }
    }

    @Override
    public void onStop() {
        AsyncTaskUtil.stopAsyncTask(cancelBookingTask);
        super.onStop();
    }

    /***************************************************************************
	 *                                 Private Methods                            *
	 ***************************************************************************/

    protected abstract void setupLayout(View view);

    private void setupConfNum(TextView confNumTextView) {
        String confNum = getString(R.string.fty_conf_num);
        // The label is followed by "#" and the external id. The span colours from the end of the
        // label to the end of the text, so a 10-character label colours indices 10 onward: the "#"
        // and the id.
        SpannableString spannableString = new SpannableString(confNum + "#" + booking.getExternalId());
        spannableString
                .setSpan(new ForegroundColorSpan(ResourcesUtil.getInstance(getActivity()).getColor(R.color.fty_conf_number_font))
                        , confNum.length(), spannableString.length(), 0);
        confNumTextView.setText(spannableString);
    }

    /**
     * Empty by default; ThankYouAsapFragment stops its polling here.
     */
    protected void onBookingCancellationStarted(){

    }

    protected void onBookingCancellationSuccess(){
        // By default, success closes the host activity.
        getActivity().finish();
    }

    protected void onBookingCancellationFailed(){

    }

    @Override
    public boolean useToolbarVisible() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /***************************************************************************
     *                               Assistants                                *
     ***************************************************************************/

    private class CancelBookingAssistant extends CustomAsyncTaskAssistant<CancelBookingTask> {

        @Override
        public void onPreExecute(CancelBookingTask cat) {
            super.onPreExecute(cat);
            // The dialog is built once and reused for every later cancellation attempt.
            if(cancelBookingDialog == null){
                cancelBookingDialog = Dialogs.buildProgressDialog(getActivity(), R.string.fnb_booking_message);
            }
            cancelBookingDialog.show();
            // The hook runs after the dialog is shown.
            onBookingCancellationStarted();
        }

        @Override
        public void onPostExecute(CancelBookingTask cat) {

            // The dialog is dismissed before either outcome, so a failure leaves the screen
            // usable.
            cancelBookingDialog.dismiss();
            if(cat.isSuccess()){
                // The string resource has one placeholder, which is filled with the booking id.
                Toast.makeText(cat.getContext(), String.format(cat.getContext().getString(R.string.booking_successfully_canceled),
                        String.valueOf(booking.getId())), Toast.LENGTH_SHORT).show();

                onBookingCancellationSuccess();
            } else {
                Toast.makeText(cat.getContext(), cat.getErrorMessage(), Toast.LENGTH_SHORT).show();
                onBookingCancellationFailed();
            }
        }

        @Override
        public void onCancelled(CancelBookingTask cat) {
            super.onCancelled(cat);
            // A cancelled task counts as a failed cancellation, so subclasses restore their state;
            // once the screen has stopped, which cancels the task, they do so when it resumes.
            cancelBookingDialog.dismiss();
            if (isResumed()) {
                onBookingCancellationFailed();
            }
        }

    }

}
