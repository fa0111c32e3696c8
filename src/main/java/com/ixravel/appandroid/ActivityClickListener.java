/*
 * Forwards a view click to one of two static activity handlers, chosen by the type fixed at
 * construction.
 */
package com.ixravel.appandroid;

import android.view.View;

import com.ixravel.appandroid.util.ActivityBase;

public final class ActivityClickListener implements View.OnClickListener {
    public final int type;
    public final ActivityBase activity;

    public ActivityClickListener(final ActivityBase activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.type){
            case 0:
                ActivityListProcesso.onClickNewFromButton((ActivityListProcesso) this.activity, view);
                return;
            // Every type other than 0 lands here, so activity must then be an ActivityProcesso or
            // the cast throws.
            default:
                ActivityProcesso.invokeRefreshClickListener((ActivityProcesso) this.activity, view);
                return;
        }
    }
}
