/*
 * Lets the user correct the street number of an address and checks it through a web address
 * search. show(CustomAddress) must be called first: it stores the address that every search reads
 * and resets the views to a neutral state. Each text change posts a SearchDelay that runs after
 * 250 ms, builds a query from the stored address and starts an AddressWebSearchStringTask, whose
 * assistant shows progress and then either an error or the confirmed address. The update button,
 * enabled only after a full match, hands that address to the callback and dismisses.
 */
package com.evsatix.icabbi.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.helper.ActionCallback;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.address.AddressWebSearchStringTask;
import com.evsatix.icabbi.util.StringUtil;

public class AddressNumberDialog extends Dialog {

    /**
     * Created on the constructing thread, so delayed searches run on that thread's looper.
     */
    private Handler handler = new Handler();

    private CustomAsyncTaskAssistant assistant = new AddressAssistant();

    private static final int SEARCH_DELAY_MILLIS = 250;

    private ActionCallback callback;

    private EditText etStreetNumber;

    private TextView tvStreet;

    private TextView tvErrorMessage;

    private String searchTerm;

    private AddressWebSearchStringTask addressSearchTask;

    private CustomAddress address, correctAddress;

    private View btnUpdate, updateProgress;

    public AddressNumberDialog(@NonNull Context context, @NonNull ActionCallback callback) {
        super(context, R.style.DialogTheme);
        this.callback = callback;
        init();
    }

    private void init() {
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Resizes the dialog when the keyboard opens so the number field and button stay in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.dialog_address_number);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        etStreetNumber = (EditText) findViewById(R.id.dan_number);
        setupSearchField();
        tvStreet = (TextView) findViewById(R.id.dan_street_name);
        tvErrorMessage = (TextView) findViewById(R.id.dan_error_message);
        btnUpdate = findViewById(R.id.dan_update_btn);
        updateProgress = findViewById(R.id.dan_update_progress);
    }

    private void setupSearchField() {
        etStreetNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stored on each change so a pending SearchDelay can tell whether it still holds
                // the latest term.
                searchTerm = s.toString();
                if (!StringUtil.isEmpty(searchTerm)) {
                    // Each keystroke posts its own runnable; earlier ones are not removed but skip
                    // the search once a newer term has been stored.
                    handler.postDelayed(new SearchDelay(searchTerm), SEARCH_DELAY_MILLIS);
                } else {
                    // Cleared text stops any running search and shows the error state with the
                    // update button disabled.
                    AsyncTaskUtil.stopAsyncTask(addressSearchTask);
                    showAddressError();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showAddressError() {
        etStreetNumber.setEnabled(true);
        etStreetNumber.setActivated(false);
        tvErrorMessage.setVisibility(View.VISIBLE);
        updateProgress.setVisibility(View.GONE);
        btnUpdate.setVisibility(View.VISIBLE);
        btnUpdate.setEnabled(false);
    }

    private void showAddressCorrect() {
        etStreetNumber.setEnabled(true);
        etStreetNumber.setActivated(true);
        tvErrorMessage.setVisibility(View.INVISIBLE);
        updateProgress.setVisibility(View.GONE);
        btnUpdate.setVisibility(View.VISIBLE);
        btnUpdate.setEnabled(true);
    }

    @Override
    public void dismiss() {
        // Dropping a delayed search and stopping a running one before dismissing stops a late
        // result from updating views of a closed dialog.
        handler.removeCallbacksAndMessages(null);
        AsyncTaskUtil.stopAsyncTask(addressSearchTask);
        super.dismiss();
    }

    @Override
    protected void onStop() {
        AsyncTaskUtil.stopAsyncTask(addressSearchTask);
        super.onStop();
    }

    public void show(@NonNull CustomAddress address) {
        this.address = address;
        // setText fires the text watcher, so a non-empty stored number starts a search for the
        // unchanged address after the delay.
        etStreetNumber.setText(address.getStreetNumber());
        etStreetNumber.setSelection(etStreetNumber.length());
        tvStreet.setText(address.getStreet());
        etStreetNumber.setEnabled(true);
        etStreetNumber.setActivated(false);
        tvErrorMessage.setVisibility(View.INVISIBLE);
        updateProgress.setVisibility(View.GONE);
        btnUpdate.setVisibility(View.VISIBLE);
        btnUpdate.setEnabled(false);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // correctAddress is set only on a full match, and the button is enabled only by
                // showAddressCorrect.
                callback.onAction(null, correctAddress);
                dismiss();
            }
        });
        super.show();
    }

    /**
     * Starts the search only if the search term has not changed since this runnable was posted.
     */
    private class SearchDelay implements Runnable {

        private String searchTermAtStartingTime;

        public SearchDelay(String searchTermAtStartingTime) {
            this.searchTermAtStartingTime = searchTermAtStartingTime;
        }

        @Override
        public void run() {
            // Reference comparison: passes only while searchTerm still holds the same String
            // object captured at posting, that is, no later text change replaced it.
            if (searchTermAtStartingTime == searchTerm) {
                // Builds the query by putting the typed number in place of the stored one, or
                // before the search value when there is none.
                String number = address.getStreetNumber();
                // For example, stored number 12, search value "12 Main Street" and typed 14 give
                // "14 Main Street"; with no stored number and search value "Main Street" the
                // result is also "14 Main Street". replace swaps every occurrence of the stored
                // number.
                String query = StringUtil.isEmpty(number) ? searchTerm + " " + address.getSearchValue()
                        : address.getSearchValue().replace(number, searchTerm);
                // Stops the previous task, if any, before starting the new one, and keeps the new
                // one so dismiss, onStop and an emptied field can stop it.
                addressSearchTask = AsyncTaskUtil.stopAndStartAsyncTask(addressSearchTask, new AddressWebSearchStringTask(assistant, query));
            }
        }
    }

    private class AddressAssistant extends CustomAsyncTaskAssistant<AddressWebSearchStringTask> {

        @Override
        public void onPreExecute(AddressWebSearchStringTask cat) {
            super.onPreExecute(cat);
            // Progress replaces the update button while the search runs; showAddressError or
            // showAddressCorrect brings the button back.
            updateProgress.setVisibility(View.VISIBLE);
            btnUpdate.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(AddressWebSearchStringTask cat) {
            // A missing or partial match shows the error state; correctAddress keeps its earlier
            // value, but the button stays disabled.
            if (cat.getAddress() == null || cat.getAddress().isPartialMatch()) {
                showAddressError();
            } else {
                correctAddress = cat.getAddress();
                showAddressCorrect();
            }
        }
    }
}
