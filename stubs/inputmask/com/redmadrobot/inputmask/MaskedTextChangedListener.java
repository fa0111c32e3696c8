// Stand-in for the input-mask library's MaskedTextChangedListener, which no registry here serves:
// only the members ActivityCadastro calls, formatting typed digits into the mask for real.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Keeps an EditText in a mask such as "[0000000]{-}[00]{.}[0000]": each 0 inside [] takes one
 * digit, and text inside {} is a fixed character put between them. With autocomplete, a fixed
 * character is added as soon as the digits before it are complete.
 */
public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    private final String slots;
    private final boolean autocomplete;
    private final EditText field;
    private final TextWatcher listener;
    private final ValueListener valueListener;
    private boolean editing = false;
    private boolean growing = false;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field,
                                     TextWatcher listener, ValueListener valueListener) {
        // Slots: '0' for a digit, any other character is fixed.
        this.slots = format.replaceAll("[\\[\\]{}]", "");
        this.autocomplete = autocomplete;
        this.field = field;
        this.listener = listener;
        this.valueListener = valueListener;
    }

    /**
     * The mask as the user sees it empty: "_" for each digit and the fixed characters.
     */
    public String placeholder() {
        return slots.replace('0', '_');
    }

    private String format(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        StringBuilder out = new StringBuilder();
        int d = 0;
        for (int i = 0; i < slots.length(); i++) {
            char slot = slots.charAt(i);
            if (slot == '0') {
                if (d == digits.length()) {
                    break;
                }
                out.append(digits.charAt(d++));
            } else if (d < digits.length() || (autocomplete && growing)) {
                out.append(slot);
            } else {
                break;
            }
        }
        return out.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        growing = after > count;
        if (listener != null) listener.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) listener.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) {
            return;
        }
        String formatted = format(s.toString());
        if (!formatted.equals(s.toString())) {
            editing = true;
            s.replace(0, s.length(), formatted);
            editing = false;
        }
        if (listener != null) listener.afterTextChanged(s);
        if (valueListener != null) {
            String value = formatted.replaceAll("[^0-9]", "");
            valueListener.onTextChanged(value.length() == slots.replaceAll("[^0]", "").length(), value);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus with autocomplete shows the mask's leading fixed characters, if any.
        if (hasFocus && autocomplete && field.getText().length() == 0) {
            growing = true;
            field.setText(format(""));
            field.setSelection(field.getText().length());
        }
    }
}
