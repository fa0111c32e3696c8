/*
 * Robolectric tests that drive ActivityListProcesso through Host.launch against the test server
 * from AppTest and check rows, started intents and the paths recorded in server.hits. Each test
 * first sets the stored state (registeredUser, holdsCases) and then launches, because the screen
 * reads that state when it starts. Background work reaches the server only when Host.runTasks
 * runs, so hit counts are read after it. The shadow application keeps one queue of started
 * intents, so tests clear it or pop from it in order to see the intent a given tap produced.
 */
package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixravel.appandroid.data.CacheProcesso;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import officeserver.Host;

/** The main screen, ActivityListProcesso. */
public class ListProcessoTest extends AppTest {
    /**
     * Case numbers the rows are expected to show for the codes 101 and 102 set up by holdsCases,
     * in that order.
     */
    private static final String N101 = "1001234-59.2021.8.26.0100";
    private static final String N102 = "0010456-02.2022.5.15.0032";

    private ListView list(ActivityListProcesso a) {
        return a.findViewById(R.id.listView);
    }

    /**
     * Pops the next queued intent and returns the class name relative to the package, hence the
     * leading dot in ".ActivityCadastro"; returns null when nothing was started.
     */
    private String started() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void showsCasesAndOpensTheTappedOneAndTheAddButtonOpensRegistration() {
        registeredUser();
        holdsCases(101, 102);
        ActivityListProcesso a = Host.launch(ActivityListProcesso.class, new Intent());

        ListView list = list(a);
        // getChildCount counts rows actually laid out, so 2 means both held cases were rendered.
        assertEquals(2, list.getChildCount());
        assertEquals(N101, ((TextView) list.getChildAt(0).findViewById(R.id.numero)).getText().toString());
        assertEquals(N102, ((TextView) list.getChildAt(1).findViewById(R.id.numero)).getText().toString());
        assertEquals(a.getResources().getStringArray(R.array.status_processo)[2],
                ((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString());

        // Intents queued during launch are dropped, so the next intent read is the one the row tap
        // started.
        shadowOf(app).clearNextStartedActivities();
        // Position 1 is the second row, so the intent must carry N102 in its "proc" extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityProcesso.class.getName(), open.getComponent().getClassName());
        assertEquals(N102, open.getStringExtra("proc"));

        a.findViewById(R.id.buttonNovo).performClick();
        assertEquals(".ActivityCadastro", started());
    }

    @Test
    public void refreshButtonPullAndPushBroadcastEachReload() {
        registeredUser();
        holdsCases(101);
        ActivityListProcesso a = Host.launch(ActivityListProcesso.class, new Intent());
        // Hits from the launch's own load are dropped, so only the three reloads below are
        // counted.
        server.hits.clear();

        a.findViewById(R.id.buttonAtualizar).performClick();
        Host.runTasks();
        assertEquals(1, Collections.frequency(server.hits, "/update"));

        SwipeRefreshLayout swipe = a.findViewById(R.id.swiperefresh);
        // The pull gesture is simulated by calling the layout's private mListener directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The push arrives while the pull's load still runs: no dialog is left behind.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("receivedNotification"));
        Host.runTasks();
        // Three loads: one from the button, one from the pull and one from the broadcast.
        assertEquals(3, Collections.frequency(server.hits, "/update"));
        assertTrue(ActivityListProcesso.updated);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void notificationNamingACaseReloadsAndOpensIt() {
        registeredUser();
        holdsCases(101);
        server.hits.clear();
        // Extras as a tapped notification delivers them; the screen reloads and then forwards proc
        // and type to ActivityProcesso.
        Intent push = new Intent().putExtra("notification", "true").putExtra("proc", N101).putExtra("type", "1");
        Host.launch(ActivityListProcesso.class, push);

        assertTrue(server.hits.contains("/update"));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityProcesso.class.getName(), open.getComponent().getClassName());
        assertEquals(N101, open.getStringExtra("proc"));
        assertEquals("1", open.getStringExtra("type"));
    }

    /** Long-presses a row and picks an item of the context menu, as a user does. */
    private void contextMenu(ActivityListProcesso a, int row, int title) {
        // The long press opens the context menu, which Robolectric shows as an AlertDialog whose
        // list adapter holds the MenuItems. Items are matched by title text; if no title matches,
        // nothing is clicked and runTasks runs anyway.
        list(a).getChildAt(row).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().equals(a.getString(title))) {
                menu.getListView().performItemClick(null, i, i);
            }
        }
        Host.runTasks();
    }

    @Test
    public void contextMenuForcesAnUpdateAndRemovesTheCase() {
        registeredUser();
        holdsCases(101);
        ActivityListProcesso a = Host.launch(ActivityListProcesso.class, new Intent());

        contextMenu(a, 0, R.string.forcar_atualizacao);
        assertTrue(server.hits.contains("/forcar"));
        // The forced update is checked on both sides: the request path and the flag on the
        // server's case 101.
        assertTrue(server.cases.get(101).getForcar());

        contextMenu(a, 0, R.string.remover_processo);
        assertTrue(server.hits.contains("/remove"));
        // Removal must reach the device record, the local cache and the adapter, so all three are
        // checked.
        assertFalse(server.devices.get(UID).cods.contains(101));
        assertTrue(CacheProcesso.readCache(app).isEmpty());
        assertEquals(0, list(a).getAdapter().getCount());
    }

    @Test
    public void firstUseGoesToUserRegistrationAndNoCasesToCaseRegistration() {
        // Without registeredUser the screen sends the user to user registration first.
        Host.launch(ActivityListProcesso.class, new Intent());
        assertEquals(".ActivityCadastroUser", started());

        registeredUser();
        ActivityListProcesso a = Host.launch(ActivityListProcesso.class, new Intent());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityCadastro.class.getName(), next.getComponent().getClassName());
        // With a user but no cases it opens case registration with noback set and stays open
        // underneath it.
        assertTrue(next.getBooleanExtra("noback", false));
        assertFalse(a.isFinishing());
    }
}
