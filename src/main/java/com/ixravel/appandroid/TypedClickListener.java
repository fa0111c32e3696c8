package com.ixravel.appandroid;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import h4.m_2;
import h4.u_2;

/**
 * One listener class serves several click handlers. type selects the handler, and target must be
 * of the class that handler casts to, or onClick throws ClassCastException.
 */
public final class TypedClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public TypedClickListener(final Object target, final int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        // Any value without a case, 3 included, goes to default and needs a u_2 target.
        switch (this.type){
            case 0:
                ActivityCadastro.triggerCadastrar((ActivityCadastro) this.target, view);
                return;
            case 1:
                ActivityListProcesso.forceUpdateFromButton((ActivityListProcesso) this.target, view);
                return;
            case 2:
                ActivitySplash.forwardProcederClick((ActivitySplash) this.target, view);
                return;
            case 4:
                {
                    final m_2 delegate = (m_2) this.target;
                    final boolean staticFlag = m_2.s;
                    delegate.w();
                    return;
                }
            default:
                {
                    // Toggles between hidden and visible password text, keeping the cursor position
                    final u_2 delegate = (u_2) this.target;
                    final TextView editText = delegate.f;
                    if (editText != null) {
                        // The cursor is saved before swapping the transformation method and
                        // restored afterwards. A value of -1 means no selection, so nothing is
                        // restored.
                        final int selectionEnd = editText.getSelectionEnd();
                        final TextView current = delegate.f;
                        if (current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod) {
                            delegate.f.setTransformationMethod(null);
                        } else {
                            delegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        if (selectionEnd >= 0) {
                            delegate.f.setSelection(selectionEnd);
                        }
                        delegate.q();
                    }
                    return;
                }
        }
    }
}
