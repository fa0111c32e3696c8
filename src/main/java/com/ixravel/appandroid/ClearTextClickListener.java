package com.ixravel.appandroid;

import android.view.View;

/**
 * type selects the handler, and target must match its class. Values other than 0 and 1 do nothing.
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
                ((ActivityCadastroUser) this.target).onClickCadastrar(view);
                return;
            case 1:
                ActivityMessage.invokeOkClickListener((ActivityMessage) this.target, view);
                return;
        }
    }
}
