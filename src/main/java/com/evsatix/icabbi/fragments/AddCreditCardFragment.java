/*
 * Shows a form for entering a payment card, which a card.io camera scan can fill in part. The
 * host's toolbar save action checks the required fields, builds a CreditCard from the form and
 * runs InsertCreditCardTask. The task's assistant toggles the toolbar progress while the insert
 * runs. On success the host activity finishes with a CREDIT_CARD_ADDED result; on failure the
 * task's error is toasted and saving is enabled again. The insertCCTask field lets a new save or
 * onDestroy stop the running insert, and the toast field lets each new message replace the last.
 */
package com.evsatix.icabbi.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.ToolbarActivity;
import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.helper.CreditCardDateTextWatcher;
import com.evsatix.icabbi.helper.CreditCardNumberTextWatcher;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.payment.InsertCreditCardTask;
import com.evsatix.icabbi.util.StringUtil;

import io.card.payment.CardIOActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddCreditCardFragment extends Fragment {
    /**
     * Two-digit month, a slash and the last two digits of the year; for example, a month of 4
     * formats as "04" before the slash.
     */
    private static final String EXP_DATE_PATTERN = "MM/yy";
    /**
     * Request code that onActivityResult checks to know that a result came from the card.io scan
     * screen.
     */
    private static final int SCAN_CC_REQUEST = 100;
    private EditText etCCNumber;
    private EditText etCCDate;
    private EditText etCVC;
    private EditText etFullName;
    private EditText etAddress;
    private EditText etCity;
    private EditText etZip;
    private EditText etState;
    private EditText etCountry;

    private Toast toast;
    /**
     * Latest insert task; it is kept so the next save and onDestroy can pass it to AsyncTaskUtil.
     */
    private InsertCreditCardTask insertCCTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        View view = inflater.inflate(R.layout.fragment_add_credit_card, container, false);

        // Set here and not on attach: a recreated host attaches the fragment before it has a toolbar.
        if (getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).setToolbarTitle(R.string.facc_title);
        }

        etCCNumber = (EditText) view.findViewById(R.id.facc_cc_number);
        // The watcher is not stored; whatever it does with etCCNumber is done inside its
        // constructor.
        new CreditCardNumberTextWatcher(etCCNumber);

        etCCDate = (EditText) view.findViewById(R.id.facc_exp_date);
        etCCDate.addTextChangedListener(new CreditCardDateTextWatcher());

        etCVC = (EditText) view.findViewById(R.id.facc_cvc);
        etFullName = (EditText) view.findViewById(R.id.facc_full_name);

        etAddress = (EditText) view.findViewById(R.id.facc_address);
        etCity = (EditText) view.findViewById(R.id.facc_city);
        etZip = (EditText) view.findViewById(R.id.facc_zip);
        etState = (EditText) view.findViewById(R.id.facc_state);
        etCountry = (EditText) view.findViewById(R.id.facc_country);

        setupCardScan(view);

        // This toolbar action is the only caller of saveCreditCard, so a host that is not a
        // ToolbarActivity shows no way to save.
        if (getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).setToolbarAction(getString(R.string.save),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveCreditCard();
                        }
                    });
        }

        return view;
    }

    /**
     * Nothing is sent unless validate passes; each field is read as typed, except the card number
     * and the split full name.
     */
    private void saveCreditCard() {
        if (validate()) {
            CreditCard creditCard = new CreditCard();
            // Spaces are removed from the number, so "4111 1111" is sent as "41111111".
            creditCard.setCardNumber(etCCNumber.getText().toString().replace(" ", ""));
            creditCard.setExpirationDate(etCCDate.getText().toString());
            creditCard.setCardCode(etCVC.getText().toString());
            setCreditCardName(creditCard);
            creditCard.setAddress(etAddress.getText().toString());
            creditCard.setCity(etCity.getText().toString());
            creditCard.setZip(etZip.getText().toString());
            creditCard.setState(etState.getText().toString());
            creditCard.setCountry(etCountry.getText().toString());

            // The returned task replaces the stored one, which keeps insertCCTask pointing at the
            // latest insert. The application context is given to the task rather than the
            // activity.
            insertCCTask = AsyncTaskUtil.stopAndStartAsyncTask(insertCCTask,
                    new InsertCreditCardTask(new InsertCCAssistant(), getActivity().getApplicationContext(), creditCard));
        }
    }

    /**
     * Only the first two space-separated words are used. "Ann Marie Lee" sets first name "Ann" and
     * last name "Marie", and "Lee" is dropped. Two spaces in a row make names[1] empty, and a
     * single word sets the first name only.
     */
    private void setCreditCardName(CreditCard creditCard) {
        // Trimmed, so a space left before or after the name neither empties names[0] nor
        // leaves no names[1].
        String fullName = etFullName.getText().toString().trim();
        if (fullName.contains(" ")) {
            String[] names = fullName.split(" ");
            creditCard.setFirstName(names[0]);
            creditCard.setLastName(names[1]);
        } else {
            creditCard.setFirstName(fullName);
        }
    }

    /**
     * Checks the number, expiry and CVC in that order and stops at the first empty one, toasting
     * its message and focusing it. Name and address fields are not checked.
     */
    private boolean validate() {
        boolean valid = false;

        if (StringUtil.isEmpty(etCCNumber.getText().toString())) {
            showToast(R.string.error_cc_number_missing);
            etCCNumber.requestFocus();
        } else if (StringUtil.isEmpty(etCCDate.getText().toString())) {
            showToast(R.string.error_cc_exp_date_missing);
            etCCDate.requestFocus();
        } else if (StringUtil.isEmpty(etCVC.getText().toString())) {
            showToast(R.string.error_cc_cvc_missing);
            etCVC.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }

    private void setupCardScan(View view) {
        // Without a camera the scan button is hidden and gets no click listener.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            view.findViewById(R.id.facc_scan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scan screen hides its manual-entry option and requires expiry,
                    // cardholder name and postal code before it returns.
                    Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
                    scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
                    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
                    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true);
                    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, true);
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(scanIntent, SCAN_CC_REQUEST);
                }
            });

            view.findViewById(R.id.facc_scan).setVisibility(View.VISIBLE);

        } else {
            view.findViewById(R.id.facc_scan).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; whether the scan extra is present decides if the form is
        // filled.
        if (requestCode == SCAN_CC_REQUEST && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            io.card.payment.CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            extractDataFromScannedCard(scanResult);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the pending insert together with the fragment, since its assistant works on
        // getActivity() and this fragment's views.
        AsyncTaskUtil.stopAsyncTask(insertCCTask);
        super.onDestroy();
    }

    /**
     * Fills the number, cardholder name and postal code, and the expiry if the scan read it; CVC
     * and address fields are left as they are.
     */
    private void extractDataFromScannedCard(io.card.payment.CreditCard card) {
        if (card != null) {
            setTextForEditText(etCCNumber, card.cardNumber);
            // A scan that did not read the expiry gives month and year 0; the field stays as it is.
            if (card.expiryMonth > 0 && card.expiryYear > 0) {
                setExpireDate(card.expiryYear, card.expiryMonth);
            }
            setTextForEditText(etFullName, card.cardholderName);
            setTextForEditText(etZip, card.postalCode);
        }
    }

    private void setTextForEditText(EditText editText, String text) {
        editText.setText(text);
        // Puts the cursor after the last character of the new text.
        editText.setSelection(editText.length());
    }

    /**
     * Starts from the current time and replaces year and month, so only those two reach the MM/yy
     * output. For example, expMonth 12 becomes Calendar.MONTH 11 and formats as "12".
     */
    private void setExpireDate(int expYear, int expMonth) {
        Calendar expDate = Calendar.getInstance();
        // First day of month avoids rolling over into the next month
        expDate.set(Calendar.DAY_OF_MONTH, 1);
        expDate.set(Calendar.YEAR, expYear);
        // Scanned month is 1-based, Calendar.MONTH is 0-based
        expDate.set(Calendar.MONTH, expMonth - 1);

        // SimpleDateFormat uses the default locale here.
        etCCDate.setText(new SimpleDateFormat(EXP_DATE_PATTERN).format(expDate.getTime()));
    }

    /**
     * Gets the task's lifecycle callbacks and updates the host toolbar around the insert.
     */
    private class InsertCCAssistant extends CustomAsyncTaskAssistant<InsertCreditCardTask> {
        @Override
        public void onPreExecute(InsertCreditCardTask task) {
            super.onPreExecute(task);

            // The toolbar action is hidden while the insert runs, so the save button cannot start
            // another request.
            if (getActivity() instanceof ToolbarActivity) {
                ((ToolbarActivity) getActivity()).showHideProgress(true);
                ((ToolbarActivity) getActivity()).showHideAction(false);
            }
        }

        @Override
        public void onPostExecute(InsertCreditCardTask task) {
            // On failure the progress is hidden, the save action is shown again and the form keeps
            // its contents for another try.
            if (!task.isSuccess()) {
                ((ToolbarActivity) getActivity()).showHideProgress(false);
                ((ToolbarActivity) getActivity()).showHideAction(true);

                showToast(task.getErrorMessage());
            } else {
                // Returns the added-card result code to whatever started the host activity, then
                // closes it.
                getActivity().setResult(Constants.Actions.CREDIT_CARD_ADDED);
                getActivity().finish();
            }
        }
    }

    /**
     * Cancels the previous toast first, so quick repeated messages replace each other instead of
     * queuing.
     */
    protected void showToast(int resText) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(getActivity(), resText, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Same as the resource version, but for text such as the task's error message.
     */
    protected void showToast(String text) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
