package com.ixravel.appandroid;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import h4.f_2;

/**
 * type selects the handler, and target must match its class. Values other than 0 and 1 need an f_2
 * target.
 */
public final class ClearTextClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ClearTextClickListener(final Object target, final int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.type){
            case 0:
                ActivityCadastroUser.handleClick((ActivityCadastroUser) this.target, view);
                return;
            case 1:
                ActivityMessage.handleClick((ActivityMessage) this.target, view);
                return;
            default:
                {
                    final f_2 delegate = (f_2) this.target;
                    final EditText editText = delegate.i;
                    if (editText != null) {
                        // The Editable is cleared in place, so the same text object stays attached
                        // to the field. q() runs only when the field exists.
                        final Editable text = editText.getText();
                        if (text != null) {
                            text.clear();
                        }
                        delegate.q();
                    }
                    return;
                }
        }
    }
}
