package com.ixravel.appandroid;

import androidx.activity.result.ActivityResultCallback;

/**
 * Receives the notification permission answer for the ActivitySplash it holds as owner.
 */
public final class TokenTaskHandler implements ActivityResultCallback<Boolean> {
    public final Object owner;

    public TokenTaskHandler(final Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(final Boolean o) {
        ((ActivitySplash) this.owner).handlePermissionResult(o);
    }
}
