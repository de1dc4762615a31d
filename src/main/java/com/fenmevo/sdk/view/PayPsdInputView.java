/*
 * Takes a six-digit numeric password with masked input and passes the whole text to the registered
 * listener each time its length reaches six. The length filter caps the text at six characters, so
 * a seventh digit is dropped. Deleting a digit and typing it again reports the password again.
 */
package com.fenmevo.sdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input for the six-digit sign password; reports the password once all digits are in.
 */
public class PayPsdInputView extends EditText {
    private static final int LENGTH = 6;
    private onCompleteListener listener;

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // This filter makes six the largest possible length, so the equality test below is the
        // only point at which the listener is called.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener registered, a full password is not reported and is not kept for
                // a later listener.
                if (s.length() == LENGTH && listener != null) {
                    listener.onComplete(s.toString());
                }
            }
        });
    }

    /**
     * Sets or replaces the single listener; it receives later completions only, not a password
     * already typed in full.
     */
    public void getCompletePassword(onCompleteListener listener) {
        this.listener = listener;
    }

    public interface onCompleteListener {
        void onComplete(String password);
    }
}
