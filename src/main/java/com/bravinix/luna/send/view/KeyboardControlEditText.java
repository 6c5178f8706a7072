/*
 * An AutoCompleteTextView whose answer to onCheckIsTextEditor is switched by setShowKeyboard, so
 * the system can be told not to treat it as a text editor; default true.
 */
package com.bravinix.luna.send.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class KeyboardControlEditText extends AutoCompleteTextView {
    private boolean mShowKeyboard = true;

    public KeyboardControlEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowKeyboard(boolean value)
    {
        mShowKeyboard = value;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return mShowKeyboard;
    }
}
