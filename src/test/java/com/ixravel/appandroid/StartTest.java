/*
 * Checks the path from ActivitySplash to ActivityListProcesso. Without Play services the splash
 * shows a Proceder button. Pressing it loads office info, the case list and the messages from the
 * fake server, then starts the main screen with the launch intent's push extras. The second test
 * stops the splash during the load: the main screen is not started then, but is started after the
 * activity is restarted and resumed.
 */
package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixravel.appandroid.data.DataManagerMsgOffice;
import com.ixravel.appandroid.data.DataManagerOffice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import officeserver.Host;

/** The launcher, without Play services, goes on through Proceder and loads everything. */
public class StartTest extends AppTest {

    @Test
    public void splashLoadsOfficeCasesAndMessagesThenOpensMainScreenWithPushExtras() throws Exception {
        registeredUser();
        holdsCases(101);
        // These push extras must reach the next activity unchanged; proc is empty here.
        Intent push = new Intent().putExtra("notification", "true").putExtra("proc", "").putExtra("type", "1");
        ActivitySplash splash = Host.launch(ActivitySplash.class, push);

        // Robolectric has no Play services: the restart screen waits for Proceder.
        assertNotNull(splash.findViewById(R.id.buttonProceder));
        // Hits are cleared after launch, so the check below sees only the requests the Proceder
        // click starts.
        server.hits.clear();
        splash.findViewById(R.id.buttonProceder).performClick();
        Host.runTasks();

        // containsAll ignores order and extra requests; each of the three endpoints must appear at
        // least once.
        assertTrue(server.hits.containsAll(Arrays.asList("/getofficeinfo", "/update", "/updatemsgs")));
        assertEquals("Silva & Souza Advogados", DataManagerOffice.getOI().officeTitle);
        assertEquals(101, ActivityListProcesso.listProcesso.get(0).getCod());
        // The unread count of 3 comes from the fake server's messages.
        assertEquals(3, DataManagerMsgOffice.getUnreadMessages(app));
        assertTrue(ActivityListProcesso.updated);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityListProcesso.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("notification"));
        assertEquals("1", next.getStringExtra("type"));
        // The splash finishes itself once it has started the main screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftWhileLoadingLoadsAgainWhenTheUserReturns() {
        registeredUser();
        holdsCases(101);
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class, new Intent()).setup();
        splash.get().findViewById(R.id.buttonProceder).performClick();
        // Stopping before runTasks lets the load run while the splash is in the background, and no
        // activity may be started then.
        splash.pause().stop(); // Home while loading
        Host.runTasks();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Coming back runs the load again, which then starts the case list.
        splash.restart().resume();
        Host.runTasks();
        assertEquals(ActivityListProcesso.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
