/*
 * Crash-report sender that sends nothing outward: the two-argument send only writes an info log
 * line, and requiresForeground returns false.
 */
package com.ixravel.appandroid.messaging;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class ACRACustomSender implements ReportSender {
    private static final String TAG = "ACRACustomSender";

    public ACRACustomSender() {
    }

    @Override
    public boolean requiresForeground() {
        return false;
    }

    @Override
    public void send(Context context, CrashReportData report) {
        Log.i(TAG, "ACRACustomSender send");
    }

    @Override
    public void send(Context context, CrashReportData report, Bundle extras) throws ReportSenderException {
        // Leaves the extras variant to the interface's default handling instead of adding its own.
        ReportSender.super.send(context, report, extras);
    }

}
