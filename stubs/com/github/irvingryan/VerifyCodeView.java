// Stand-in for irvingryan's VerifyCodeView (not served here): a box where a numeric code is typed,
// made of one digits-only EditText. Focus requested on the view goes to the field.
package com.github.irvingryan;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

public class VerifyCodeView extends FrameLayout {

    private final EditText field;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        field = new EditText(context);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return field.getText().toString();
    }

    public void setText(String text) {
        field.setText(text);
    }
}
