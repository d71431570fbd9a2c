/*
 * Formats an expiry date field as the user types by putting a slash after the second digit.
 */
package com.evsatix.icabbi.helper;

import android.text.Editable;
import android.text.TextWatcher;

public class CreditCardDateTextWatcher implements TextWatcher {

    private boolean skip;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Stub
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //Stub
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Set just before this watcher rewrites the text; the rewrite re-enters this method, and
        // the flag makes that nested call return instead of formatting again.
        if(skip) {
            skip = false;
            return;
        }

        String dates = s.toString().replace("/", "");
        // With exactly two digits the text is left alone, so "12/" survives and backspacing over
        // the slash works; otherwise "1225" becomes "12/25" and "123" becomes "12/3".
        if(dates.length() != 2){
            char[] numbers = dates.toCharArray();
            StringBuilder formattedBuilder = new StringBuilder();

            for (int i = 0; i < numbers.length; i++) {
                formattedBuilder.append(numbers[i]);
                if(i == 1){
                    formattedBuilder.append("/");
                }
            }

            skip = true;
            s.replace(0, s.length(), formattedBuilder);
        }
    }
}
