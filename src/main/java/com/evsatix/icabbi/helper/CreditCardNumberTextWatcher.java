/*
 * Formats a card number field while it is typed: each change is stripped of spaces, its card type
 * is predicted by CreditCardUtil, and the digits are regrouped with spaces. A change of type swaps
 * the field's length limit and left icon for the values carried by the CreditCardType. The skip
 * flag, shared by afterTextChanged and addSpaces, keeps the watcher from reformatting its own
 * rewrite.
 */
package com.evsatix.icabbi.helper;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evsatix.icabbi.entities.CreditCardType;
import com.evsatix.icabbi.util.CreditCardUtil;

import java.util.ArrayList;
import java.util.List;

public class CreditCardNumberTextWatcher implements TextWatcher {

    private final EditText etCreditCardNumber;
    private boolean skip;
    private CreditCardType type;

    /**
     * Attaches itself to the field, so creating the watcher is enough to activate it.
     */
    public CreditCardNumberTextWatcher(EditText etCreditCardNumber){
        this.etCreditCardNumber = etCreditCardNumber;
        this.etCreditCardNumber.addTextChangedListener(this);
    }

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
        if(skip){
            skip = false;
            return;
        }

        String cardNumber = s.toString().replace(" ", "");

        CreditCardType creditCardType = CreditCardUtil.predictType(cardNumber);
        setType(creditCardType);

        addSpaces(s, cardNumber);
    }

    /**
     * Acts only when the predicted type differs from the stored one; the stored type starts null,
     * so the first non-null prediction always applies its limit and icon.
     */
    public void setType(CreditCardType type) {
        if(this.type != type){
            this.type = type;

            setMaxLength();

            etCreditCardNumber.setCompoundDrawablesWithIntrinsicBounds(type.iconRes, 0, 0, 0);
        }
    }

    /**
     * Drops every existing LengthFilter but keeps all other filters, then adds one for the current
     * type; the limit counts the inserted spaces too, since the field holds the formatted text.
     */
    private void setMaxLength(){
        InputFilter[] editFilters = etCreditCardNumber.getFilters();
        List<InputFilter> filterList = new ArrayList<>();
        for (InputFilter filter : editFilters) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filterList.add(filter);
            }
        }

        filterList.add(new InputFilter.LengthFilter(type.maxLength));
        editFilters = filterList.toArray(new InputFilter[filterList.size()]);
        etCreditCardNumber.setFilters(editFilters);
    }

    private void addSpaces(Editable s, String cardNumber){
        char[] numbers = cardNumber.toCharArray();
        StringBuilder formattedBuilder = new StringBuilder();

        for (int i = 0; i < numbers.length; i++) {
            formattedBuilder.append(numbers[i]);

            // American Express digits group as 4-6-5, e.g. "1234 567890 12345"; other types get a
            // space after every fourth digit except the sixteenth, so 16 digits form four groups
            // of four.
            if(type == CreditCardType.AMEX){
                if(i==3 || i==9){
                    formattedBuilder.append(" ");
                }
            } else{
                if(i%4 == 3 && i != 15){
                    formattedBuilder.append(" ");
                }
            }
        }

        // Skips the rewrite when the result ends in a space, so the space only appears once the
        // next digit follows, e.g. "41111" becomes "4111 1"; an empty field also skips, as both
        // sides are -1.
        if(formattedBuilder.lastIndexOf(" ") != formattedBuilder.length()-1){
            skip = true;
            s.replace(0, s.length(), formattedBuilder);
        }
    }

}
