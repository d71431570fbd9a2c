/*
 * Collects first name, last name and phone on the edit-profile layout, with the email shown
 * read-only, and saves them through an UpdateUserTask. A click validates the fields, copies them
 * into the user loaded in onCreate and starts the task. While the task runs, its assistant shows a
 * progress dialog. On success it opens the main screen and closes this one; on failure it toasts
 * the server's error and leaves the form for another try. onDestroy stops any task still running,
 * so its result cannot act on a destroyed activity.
 */
package com.evsatix.icabbi.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.dialogs.Dialogs;
import com.evsatix.icabbi.entities.User;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.session.UpdateUserTask;
import com.evsatix.icabbi.util.StringUtil;

/**
 * Shown after a code login when the server asks for the profile to be completed; the edit-profile
 * form is saved to the server before the main screen opens.
 */
public class UpdateProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etFirstName, etLastName, etPhone;
    private User user;
    /**
     * The task in flight, if any; kept so it can be handed back to stopAndStartAsyncTask on the
     * next click and stopped in onDestroy.
     */
    private UpdateUserTask updateUserTask;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit_profile);

        // A fresh copy from the preferences, so edits reach the stored user only after a save.
        user = PrefsManager.UserSession.getUser(getApplicationContext());

        etFirstName = (EditText) findViewById(R.id.fep_firstname);
        etFirstName.setText(user.getFirstName());
        etLastName = (EditText) findViewById(R.id.fep_lastname);
        etLastName.setText(user.getLastName());
        ((TextView) findViewById(R.id.fep_email)).setText(user.getEmail());
        etPhone = (EditText) findViewById(R.id.fep_phone);
        etPhone.setText(user.getPhone());

        findViewById(R.id.fep_update_btn).setOnClickListener(this);
        // Built once here and reused for every save; the task assistant shows and dismisses it.
        progressDialog = Dialogs.buildProgressDialog(this, R.string.please_wait);
    }

    @Override
    protected void onDestroy() {
        AsyncTaskUtil.stopAsyncTask(updateUserTask);
        super.onDestroy();
    }

    /**
     * Validation stops at the first empty field, as on the edit-profile screen.
     */
    @Override
    public void onClick(View v) {
        String firstName = etFirstName.getText().toString();
        String lastName = etLastName.getText().toString();
        // Spaces are stripped before the empty check, so a phone made only of spaces counts as
        // missing, and "555 123 4567" is saved as "5551234567".
        String phone = etPhone.getText().toString().replace(" ", "");
        if (StringUtil.isEmpty(firstName)) {
            showError(etFirstName, R.string.error_missing_first_name);
        } else if (StringUtil.isEmpty(lastName)) {
            showError(etLastName, R.string.error_missing_last_name);
        } else if (StringUtil.isEmpty(phone)) {
            showError(etPhone, R.string.error_missing_phone);
        } else {
            // The user is changed only after all three checks pass. A failed save leaves the edits
            // on this in-memory copy, and the next click overwrites them anyway.
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setPhone(phone);
            updateUserTask = AsyncTaskUtil.stopAndStartAsyncTask(updateUserTask,
                    new UpdateUserTask(new UpdateUserAssistant(), getApplicationContext(), user));
        }
    }

    private void showError(EditText field, int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        field.requestFocus();
    }

    private class UpdateUserAssistant extends CustomAsyncTaskAssistant<UpdateUserTask> {

        @Override
        public void onPreExecute(UpdateUserTask cat) {
            super.onPreExecute(cat);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(UpdateUserTask cat) {
            progressDialog.dismiss();
            if (cat.isSuccess()) {
                startActivity(new Intent(UpdateProfileActivity.this, MainActivity.class));
                // Finishing keeps this screen out of the back stack, so back from the main screen
                // does not return to the form.
                finish();
            } else {
                Toast.makeText(UpdateProfileActivity.this, cat.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
