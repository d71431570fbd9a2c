/*
 * Groups a field's characters into blocks of four separated by spaces, rewriting the whole text
 * from onTextChanged and restoring the cursor; the skip flag makes the call set off by that
 * rewrite return unchanged.
 */
package com.evsatix.icabbi.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CreditCardTextWatcher implements TextWatcher {

    private boolean skip;
    private EditText editText;
    private static final int GROUP_SIZE = 4;

    public CreditCardTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Stub
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Four characters or fewer need no space, and this branch also clears skip during the
        // nested call caused by setText.
        if (skip || s.length() <= GROUP_SIZE) {
            skip = false;
            return;
        }

        final StringBuilder sb = new StringBuilder(s.toString().replace(" ", ""));
        int posCur = start + count;

        final int groups = sb.length() / GROUP_SIZE;
        // Inserts from the last group backwards so earlier insert positions don't shift;
        // "123456789" becomes "1234 5678 9", while "12345678" gets no trailing space.
        for (int nGrp = groups; nGrp > 0; nGrp--) {
            if (nGrp * GROUP_SIZE != sb.length()) { // only if not on the end
                sb.insert(nGrp * GROUP_SIZE, ' ');
            }
        }

        // move the cursor past a space inserted right before or after the typed character
        if (count > before && start % (GROUP_SIZE + 1) >= GROUP_SIZE - 1)
            posCur++;

        // The cursor bump can run past the end of the rebuilt text, so it is capped at its length
        // before setSelection.
        if (posCur > sb.length()) {
            posCur = sb.length();
        }

        skip = true;
        editText.setText(sb.toString());
        editText.setSelection(posCur);
    }

    @Override
    public void afterTextChanged(Editable s) {
        //Stub
    }
}
