/*
 * Shows a clear button in the right-hand drawable slot only while the field has focus and holds
 * text. Construction, focus changes and every text edit all call showClear to recompute this. A
 * touch released over that button empties the field, and the text change that follows hides the
 * button again.
 */
package com.fenmevo.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button at its end while it has focus and text.
 */
public class ClearEditText extends EditText {
    private final Drawable clear;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables uses the bounds as given, so the drawable is made a square as wide
        // as the text size, for example 48 px for a 48 px font.
        clear.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
        // This listener is what keeps the button in step with focus; a listener set later through
        // setOnFocusChangeListener replaces it.
        setOnFocusChangeListener((v, hasFocus) -> showClear());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClear();
            }
        });
        showClear();
    }

    private void showClear() {
        // Slots 0, 1 and 3 (left, top, bottom) are passed back unchanged, so only the right-hand
        // slot is replaced.
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? clear : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the strip at the right edge as wide as the drawable's bounds: with width
        // 600, right padding 20 and a 48 px button, any release at x of 532 or more counts.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            // Returning true consumes the release, so the normal EditText touch handling is
            // skipped for this tap.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
