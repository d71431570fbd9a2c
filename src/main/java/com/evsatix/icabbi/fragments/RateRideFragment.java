/*
 * Lets the user rate a finished booking with stars and an optional comment. onAttach reads the
 * booking and a go-to-main flag from the arguments and looks up an optional background;
 * onCreateView applies it, loads the company logo with Picasso and wires submit, back and close.
 * Submitting needs a rating above zero and starts a RateRideTask, whose assistant shows a progress
 * dialog while it runs. On success the assistant calls close, which either opens MainActivity or
 * hands the booking back to the caller.
 */
package com.evsatix.icabbi.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.MainActivity;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelScreen;
import com.evsatix.icabbi.dialogs.Dialogs;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.rating.RateRideTask;
import com.evsatix.icabbi.util.ResourcesUtil;
import com.squareup.picasso.Picasso;

public class RateRideFragment extends Fragment implements SecondLevelScreen {
    private RatingBar ratingBar;
    private EditText etComment;
    /**
     * Resolved by name at attach time; a value of 0 or less means no such drawable, and the
     * default background is used.
     */
    private int rateRideBackgroundRes;
    private RateRideTask rrTask;
    private Dialog ratingDialog;
    private RateRideAssistant rrAssistant = new RateRideAssistant();
    private Booking booking;
    private boolean goToMainScreen;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The booking supplies the logo URL and is sent with the rating; the flag selects what
        // close does.
        booking = (Booking) getArguments().getSerializable("booking");
        goToMainScreen = getArguments().getBoolean("go_to_main_screen");

        // Looked up by name rather than through R, so the screen works whether or not a drawable
        // called background_rate_ride exists.
        rateRideBackgroundRes = ResourcesUtil.getInstance(activity).getIdForResName(activity,
                "background_rate_ride", ResourcesUtil.DefTypes.DRAWABLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rate_ride, container, false);

        if (rateRideBackgroundRes > 0) {
            // Decoded into a BitmapDrawable with FILL gravity, so the image is stretched over the
            // whole view.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), rateRideBackgroundRes);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            bitmapDrawable.setGravity(Gravity.FILL);
            v.setBackground(bitmapDrawable);
        } else {
            v.setBackgroundResource(R.drawable.background_bitmap_taxi_street);
        }

        etComment = (EditText) v.findViewById(R.id.frr_comment);
        ratingBar = (RatingBar) v.findViewById(R.id.frr_rating);

        // Picasso loads the logo asynchronously into the ImageView.
        Picasso.with(getActivity()).load(booking.getCompanyLogoUrl()).into((ImageView) v.findViewById(
                R.id.frr_company_logo));

        v.findViewById(R.id.frr_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRate();
            }
        });


        // Back is usable only inside SecondLevelActivity; elsewhere it is hidden but still takes
        // its space, since INVISIBLE keeps the layout.
        if (getActivity() instanceof SecondLevelActivity) {
            v.findViewById(R.id.frr_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            v.findViewById(R.id.frr_back).setVisibility(View.INVISIBLE);
        }

        // Close skips rating and takes the same path as a successful submission.
        v.findViewById(R.id.frr_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        return v;
    }

    private void submitRate() {
        // The rating is 0 until a star is chosen. The float is truncated when sent, so 3.5 becomes
        // 3.
        if (ratingBar.getRating() > 0) {
            // A second tap stops the running submission and starts a new one, so only one is
            // tracked at a time.
            rrTask = AsyncTaskUtil.stopAndStartAsyncTask(rrTask, new RateRideTask(rrAssistant,
                    getActivity().getApplicationContext(), booking, (int) ratingBar.getRating(),
                    etComment.getText().toString()));
        } else {
            Toast.makeText(getActivity(), R.string.frr_rate_first, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Stopped so the assistant does not show or dismiss dialogs after the fragment is
        // destroyed.
        AsyncTaskUtil.stopAsyncTask(rrTask);
        super.onDestroy();
    }

    @Override
    public boolean useToolbarVisible() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void close() {
        // With the flag, MainActivity is started with a fade and this activity finishes; without
        // it, the booking goes back to the caller as a RESULT_OK result.
        if (goToMainScreen) {
            Intent in = new Intent(getActivity(), MainActivity.class);
            startActivity(in);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            getActivity().finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("booking", booking);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    private class RateRideAssistant extends CustomAsyncTaskAssistant<RateRideTask> {
        @Override
        public void onPreExecute(RateRideTask cat) {
            super.onPreExecute(cat);

            // A new dialog is stored on each start; onPostExecute and onCancelled dismiss
            // whichever one was stored last.
            ratingDialog = Dialogs.buildProgressDialog(getActivity(), R.string.frr_submitting_message);
            ratingDialog.show();
        }

        @Override
        public void onPostExecute(RateRideTask cat) {
            if (cat.isSuccess()) {
                close();
            } else {
                // On failure the screen stays open with the task's error message, so the user can
                // submit again.
                Toast.makeText(getActivity(), cat.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            ratingDialog.dismiss();
        }

        @Override
        public void onCancelled(RateRideTask cat) {
            super.onCancelled(cat);
            // On cancellation only the dialog is dismissed; the screen stays open.
            ratingDialog.dismiss();
        }
    }
}
