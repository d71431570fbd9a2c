/*
 * Second step of phone sign-in: it shows the number passed in under the "phone_number" argument,
 * reads the typed code and sends both to CodeLoginTask, and SendSmsCodeTask can resend the code.
 * Each task has an assistant inner class: onPreExecute hides both buttons behind the progress
 * view, and onPostExecute either restores them or moves on. A successful login replaces the host
 * activity with the profile screen or the main screen. onDestroy stops whichever task is still
 * held.
 */
package com.evsatix.icabbi.fragments.initial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.MainActivity;
import com.evsatix.icabbi.activities.UpdateProfileActivity;
import com.evsatix.icabbi.helper.TranslationsHelper;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.session.CodeLoginTask;
import com.evsatix.icabbi.tasks.session.SendSmsCodeTask;
import com.evsatix.icabbi.util.StringUtil;
import com.github.irvingryan.VerifyCodeView;

public class ActivationFragment extends InitialFragment implements View.OnClickListener {

    /**
     * Holds the number as SignUpFragment builds it (dial code, a space, then the typed text); it
     * feeds both the on-screen message and both tasks.
     */
    private String phoneNumber;
    private VerifyCodeView verifyCodeView;
    private View btnVerify, progress, btnResend;

    /**
     * Each field keeps the last started task so a new click can replace it and onDestroy can stop
     * it; either stays null until its button is first pressed.
     */
    private CodeLoginTask codeLoginTask;
    private SendSmsCodeTask sendSmsCodeTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Read in onAttach, so the argument bundle must carry this key before attachment;
        // onCreateView depends on it for the message.
        phoneNumber = getArguments().getString("phone_number");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activation, container, false);

        // The phone number fills the format placeholder of the string resource.
        String phoneMessage = getString(R.string.factivation_phone_message, phoneNumber);
        ((TextView) rootView.findViewById(R.id.factivation_phone_message)).setText(phoneMessage);

        verifyCodeView = (VerifyCodeView) rootView.findViewById(R.id.factivation_verify_code);
        btnVerify = rootView.findViewById(R.id.factivation_btn_verify);
        btnVerify.setOnClickListener(this);
        progress = rootView.findViewById(R.id.factivation_progress);

        btnResend = rootView.findViewById(R.id.factivation_btn_resend);
        btnResend.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops both tasks so no assistant callback touches views or the activity once the
        // fragment is gone; a field is still null if its task never started.
        AsyncTaskUtil.stopAsyncTasks(sendSmsCodeTask, codeLoginTask);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.factivation_btn_verify:
                performLogin();
                break;
            case R.id.factivation_btn_resend:
                resendSmsCode();
                break;
        }
    }

    private void resendSmsCode() {
        // The returned task is stored, so a second tap hands this run back to
        // stopAndStartAsyncTask through the same field.
        sendSmsCodeTask = AsyncTaskUtil.stopAndStartAsyncTask(sendSmsCodeTask, new SendSmsCodeTask(new SendSmsCodeAssistant(), phoneNumber));
    }

    private void performLogin() {
        String code = verifyCodeView.getText();

        // An empty code never reaches a task: a toast is shown and focus returns to the code
        // input.
        if (StringUtil.isEmpty(code)) {
            showToast(R.string.error_missing_code);
            verifyCodeView.requestFocus();
        } else {
            // The activity, number and code go to the task; its outcome is read back in
            // CodeLoginAssistant.
            codeLoginTask = AsyncTaskUtil.stopAndStartAsyncTask(codeLoginTask, new CodeLoginTask(new CodeLoginAssistant(), getActivity(), phoneNumber, code));
        }
    }

    private class CodeLoginAssistant extends CustomAsyncTaskAssistant<CodeLoginTask> {
        @Override
        public void onPreExecute(CodeLoginTask cat) {
            super.onPreExecute(cat);

            // Hiding both buttons while the request runs keeps a second verify or resend from
            // starting on top of it.
            btnVerify.setVisibility(View.GONE);
            btnResend.setVisibility(View.GONE);

            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(CodeLoginTask cat) {
            // On failure the error text is shown as given and the buttons return so the user can
            // retry or resend.
            if (!cat.isSuccess()) {
                showToast(cat.getErrorMessage());
                btnVerify.setVisibility(View.VISIBLE);
                btnResend.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else {
                // isRequiresUpdate picks the next screen: true leads to UpdateProfileActivity,
                // false to MainActivity.
                Intent intent = new Intent(getActivity(), cat.isRequiresUpdate() ? UpdateProfileActivity.class : MainActivity.class);
                getActivity().startActivity(intent);
                // Finishing the host removes the sign-in screens, so Back from the new screen does
                // not return here.
                getActivity().finish();
            }
        }
    }

    private class SendSmsCodeAssistant extends CustomAsyncTaskAssistant<SendSmsCodeTask> {
        @Override
        public void onPreExecute(SendSmsCodeTask cat) {
            super.onPreExecute(cat);

            btnVerify.setVisibility(View.GONE);
            btnResend.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(SendSmsCodeTask cat) {
            // Buttons come back whatever the outcome, unlike the login path, where success leaves
            // the screen.
            btnVerify.setVisibility(View.VISIBLE);
            btnResend.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);

            if (!cat.isSuccess()) {
                // The error text passes through TranslationsHelper before it is shown.
                showToast(TranslationsHelper.translate(getActivity(), cat.getErrorMessage()));
            } else {
                // A new code was sent, so any code typed for the earlier one is cleared.
                verifyCodeView.setText("");
            }
        }
    }
}
