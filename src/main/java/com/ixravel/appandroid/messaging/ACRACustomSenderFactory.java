/*
 * Supplies crash reporting with a new ACRACustomSender on every create call and reports itself
 * enabled for any configuration, so that sender's log-only send is used.
 */
package com.ixravel.appandroid.messaging;

import android.content.Context;

import androidx.annotation.NonNull;

import org.acra.config.CoreConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class ACRACustomSenderFactory implements ReportSenderFactory {
    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull CoreConfiguration config) {
        return new ACRACustomSender();
    }

    @Override
    public boolean enabled(@NonNull CoreConfiguration config) {
        return true;
    }
}
