/*
 * First step of phone sign-in: the user picks a country dial code and types a number, confirms
 * both in a dialog, and SendSmsCodeTask is started with them. The country starts from the host
 * InitialActivity, then from the SIM, network or locale country, and can be changed through a list
 * dialog built on first use. While a country is known and the API level allows it, the phone field
 * reformats itself as the user types. On a successful send the host switches to
 * ActivationFragment, passing the dial code and number as "phone_number".
 */
package com.evsatix.icabbi.fragments.initial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.InitialActivity;
import com.evsatix.icabbi.entities.CountryCode;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.session.SendSmsCodeTask;
import com.evsatix.icabbi.util.CountryCodesUtil;
import com.evsatix.icabbi.util.StringUtil;
import com.evsatix.icabbi.util.Util;

import java.util.List;
import java.util.Locale;

public class SignUpFragment extends InitialFragment {

    private View progress;
    private EditText etPhone;
    private TextView tvPhoneCode;
    private View btnContinue;

    /**
     * Built lazily on the first tap of the dial-code label and reused afterwards.
     */
    private AlertDialog countryCodesDialog;
    /**
     * Loaded from the app assets in onAttach; it backs both the lookup by country and the list
     * dialog.
     */
    private List<CountryCode> countryCodes;
    /**
     * Null until a country is found; while null, typing is not formatted and continue opens the
     * country list instead of the confirm dialog.
     */
    private CountryCode selectedCode;
    private ListView lvDialog;

    private SendSmsCodeTask sendSmsCodeTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Loaded here, before onCreateView, so selectedCode is resolved by the time the views read
        // it.
        countryCodes = CountryCodesUtil.getCountryCodes(activity.getAssets());

        // A country supplied by the host activity takes priority over any device-derived one.
        if (activity instanceof InitialActivity) {
            String countryCode = ((InitialActivity) activity).getCountryCode();
            if (!TextUtils.isEmpty(countryCode)) {
                selectedCode = CountryCodesUtil.findCountryCode(countryCodes, countryCode);
            }
        }

        // Falls back when the host gave none or its code matched no entry; selectedCode can still
        // end up null if this lookup fails too.
        if (selectedCode == null) {
            selectedCode = CountryCodesUtil.findCountryCode(countryCodes, getCountryCode());
        }
    }

    /**
     * Takes the first non-empty of the SIM country, the network country and the default locale's
     * country; the telephony values are upper-cased, e.g. "us" becomes "US", the same case as
     * Locale.getCountry().
     */
    private String getCountryCode() {
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        if (!TextUtils.isEmpty(manager.getSimCountryIso())) {
            return manager.getSimCountryIso().toUpperCase();
        }

        if (!TextUtils.isEmpty(manager.getNetworkCountryIso())) {
            return manager.getNetworkCountryIso().toUpperCase();
        }

        return Locale.getDefault().getCountry();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        // The phone field is set up before the country label, but the watcher only reads
        // selectedCode when text changes, so the order does not matter for formatting.
        setupPhoneField(rootView);
        btnContinue = rootView.findViewById(R.id.fsu_btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConfirmDialog();
            }
        });
        progress = rootView.findViewById(R.id.fsu_progress);
        // Runs after onAttach, so the label shows the country chosen there when one was found.
        setupCountryCodeField(rootView);

        return rootView;
    }

    private void setupPhoneField(View rootView) {
        etPhone = (EditText) rootView.findViewById(R.id.fsu_phone);
        // The two-argument PhoneNumberUtils.formatNumber used below exists only from Lollipop on,
        // so older devices get no live formatting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            etPhone.addTextChangedListener(new TextWatcher() {
                boolean skip;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @SuppressLint("NewApi")
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // setText below fires this callback again; the flag skips that one call so
                    // formatting does not recurse forever. With no country chosen yet there is no
                    // formatting.
                    if (skip) {
                        skip = false;
                    } else if (selectedCode != null) {
                        // Formats with the selected entry's code as the default country, so a
                        // number typed without a dial code is grouped by that country's rules.
                        String formattedPhone = PhoneNumberUtils.formatNumber(s.toString(), selectedCode.getCode());
                        // When no formatted result comes back, the text is left exactly as typed
                        // and the flag stays clear.
                        if (!StringUtil.isEmpty(formattedPhone)) {
                            skip = true;
                            etPhone.setText(formattedPhone);
                            // Places the cursor at the end of the reformatted text so typing
                            // continues after the last digit.
                            etPhone.setSelection(etPhone.length());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    private void setupCountryCodeField(View rootView) {
        tvPhoneCode = (TextView) rootView.findViewById(R.id.fsu_phone_code);
        tvPhoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the first tap only, so later taps reopen the same list.
                if (countryCodesDialog == null) {
                    createCountryCodeDialog();
                }

                if (countryCodesDialog != null) {
                    countryCodesDialog.show();
                }
            }
        });

        if (selectedCode != null) {
            tvPhoneCode.setText(selectedCode.toString());
        }
    }

    @Override
    public void onDestroy() {
        // Stops a send still in flight so its assistant does not touch views or switch fragments
        // after destruction.
        AsyncTaskUtil.stopAsyncTask(sendSmsCodeTask);
        super.onDestroy();
    }

    private void createCountryCodeDialog() {
        lvDialog = new ListView(getActivity());
        lvDialog.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The adapter shows each CountryCode through its toString, the same text used for the
        // label.
        ArrayAdapter<CountryCode> ccAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, countryCodes);
        lvDialog.setAdapter(ccAdapter);
        lvDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry updates both the selection and the label, then closes the
                // dialog; text already typed is not reformatted until it next changes.
                CountryCode countryCode = (CountryCode) parent.getItemAtPosition(position);
                setSelectedCode(countryCode);
                countryCodesDialog.dismiss();
            }
        });

        // The list is the dialog's only content besides the title, with no buttons, so picking an
        // entry is the way to choose.
        countryCodesDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.fsu_country_codes_dialog_title).setView(lvDialog).create();
    }

    /**
     * Public so the host can set the country; it writes to the label, so it must only be called
     * after onCreateView.
     */
    public void setSelectedCode(CountryCode code) {
        selectedCode = code;
        tvPhoneCode.setText(selectedCode.toString());
    }

    /**
     * Looks the code up in the loaded list and applies the match through the other overload.
     */
    public void setSelectedCode(String code) {
        setSelectedCode(CountryCodesUtil.findCountryCode(countryCodes, code));
    }

    private void openConfirmDialog() {
        String phoneNumber = etPhone.getText().toString();
        // Checks run in order: empty number first, then a missing country, and only then the
        // confirm dialog.
        if (StringUtil.isEmpty(phoneNumber)) {
            showToast(R.string.error_missing_phone);
            etPhone.requestFocus();
            etPhone.setSelection(etPhone.length());
        } else if (selectedCode == null) {
            // No dial code yet: the country list opens so that one is picked first.
            tvPhoneCode.performClick();
        } else {
            Util.closeSoftKeyboard(getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.fsu_vd_title);

            // The message appends the dial code and the number as currently typed, separated by a
            // space, below the resource text.
            String message = getString(R.string.fsu_vd_message) + "\n\n" + selectedCode.getDialCode() + " " + phoneNumber + "\n";
            builder.setMessage(message);

            // Edit returns focus to the phone field with the cursor at the end so the number can
            // be corrected.
            builder.setNegativeButton(R.string.edit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    etPhone.requestFocus();
                    etPhone.setSelection(etPhone.length());
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The number sent is the selected entry's toString joined directly to the
                    // field text as read when OK is pressed.
                    sendSmsCodeTask = AsyncTaskUtil.stopAndStartAsyncTask(sendSmsCodeTask, new SendSmsCodeTask(new SendSmsCodeAssistant(), selectedCode.toString() + etPhone.getText().toString()));
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    private class SendSmsCodeAssistant extends CustomAsyncTaskAssistant<SendSmsCodeTask> {
        @Override
        public void onPreExecute(SendSmsCodeTask cat) {
            super.onPreExecute(cat);

            btnContinue.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(SendSmsCodeTask cat) {
            if (cat.isSuccess()) {
                Bundle bundle = new Bundle();
                // ActivationFragment reads this key in onAttach; the value has the same form as
                // the number shown in the confirm dialog.
                bundle.putString("phone_number", selectedCode.getDialCode() + " " + etPhone.getText());

                ((InitialActivity) getActivity()).changeFragment(ActivationFragment.class, bundle);
            } else {
                // On failure the message is shown untranslated and the continue button returns for
                // another try.
                showToast(cat.getErrorMessage());
                btnContinue.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        }
    }
}
