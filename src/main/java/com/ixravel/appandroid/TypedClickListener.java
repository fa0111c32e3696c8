/*
 * Forwards a view click to a handler chosen by the type fixed at construction. target must be of
 * the class that the chosen case casts to, or the cast throws.
 */
package com.ixravel.appandroid;

import android.view.View;

public final class TypedClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public TypedClickListener(final Object target, final int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        // A value without a case does nothing.
        switch (this.type){
            // Cases 0 and 2 call instance methods on target, while case 1 passes target to a
            // static method.
            case 0:
                ((ActivityCadastro) this.target).onClickCadastrar(view);
                return;
            case 1:
                ActivityListProcesso.forceUpdateFromButton((ActivityListProcesso) this.target, view);
                return;
            case 2:
                ((ActivitySplash) this.target).onClickProceder(view);
                return;
        }
    }
}
