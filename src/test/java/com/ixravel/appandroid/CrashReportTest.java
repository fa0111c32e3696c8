package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Bundle;

import org.acra.ACRA;
import org.acra.config.ConfigUtils;
import org.acra.config.CoreConfiguration;
import org.acra.config.DialogConfiguration;
import org.acra.config.MailSenderConfiguration;
import org.acra.sender.SendingConductor;
import org.acra.util.IOUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** ACRA as MyApplication sets it up, and the app's own sender called for a report. */
public class CrashReportTest extends AppTest {

    @Test
    public void silentReportIsScheduledWithTheAppConfigAndReachesTheCustomSender() {
        assertTrue(ACRA.INSTANCE.isInitialised());
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));

        // The background send ACRA scheduled carries the configuration in force.
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        JobInfo job = jobs.get(jobs.size() - 1);
        CoreConfiguration config = IOUtils.INSTANCE.deserialize(CoreConfiguration.class, job.getExtras().getString("acraConfig"));
        DialogConfiguration dialog = ConfigUtils.getPluginConfiguration(config, DialogConfiguration.class);
        assertTrue(dialog.enabled());
        assertEquals(app.getString(R.string.title_error_dialog), dialog.getTitle());
        assertEquals(app.getString(R.string.text_problema), dialog.getText());
        assertEquals(app.getString(R.string.botao_enviar_tela_error), dialog.getPositiveButtonText());
        MailSenderConfiguration mail = ConfigUtils.getPluginConfiguration(config, MailSenderConfiguration.class);
        assertTrue(mail.enabled());
        assertEquals("support@app.example", mail.getMailTo());
        assertTrue(mail.getReportAsFile());
        assertEquals(app.getString(R.string.file_name_relatorio_error), mail.getReportFileName());

        // What the job runs in the background: the sender of the app's factory, found through
        // META-INF/services, gets the report.
        ShadowLog.clear();
        new SendingConductor(app, config).sendReports(false, new Bundle(job.getExtras()));
        assertEquals("ACRACustomSender send", ShadowLog.getLogsForTag("ACRACustomSender").get(0).msg);
    }
}
