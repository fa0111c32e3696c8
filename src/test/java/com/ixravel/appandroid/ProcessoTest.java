/*
 * Tests ActivityProcesso as a whole: which tabs appear for each case and when it calls the
 * server's /updateone endpoint. It also covers the message screens opened for archived statuses or
 * after repeated views, and the per-case view counter stored by CacheProcesso. Server calls are
 * counted through the fake server's hits list. Opened messages are read through messages(), which
 * drains Robolectric's queue of started activities, so each call sees only what was started since
 * the previous one. The "type" extra is empty for a plain visit and "1" for the visit that follows
 * a movement push.
 */
package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.ixravel.appandroid.data.CacheProcesso;
import com.ixravel.model.StatusProcesso;
import com.ixravel.model.app.PrefProc;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import officeserver.Host;

/** A case's detail, ActivityProcesso. */
public class ProcessoTest extends AppTest {
    private static final String N101 = "1001234-59.2021.8.26.0100";

    private ActivityProcesso open(String proc, String type) {
        return Host.launch(ActivityProcesso.class, new Intent().putExtra("proc", proc).putExtra("type", type));
    }

    private List<String> tabs(ActivityProcesso a) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a tab without text into "null" instead of throwing.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    /** The texts of the messages the app opened since the last call. */
    private List<String> messages() {
        List<String> texts = new ArrayList<>();
        // getNextStartedActivity removes each intent as it returns it, so the loop empties the
        // queue. Intents for activities other than ActivityMessage are discarded, not kept.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(ActivityMessage.class.getName())) texts.add(i.getStringExtra("message"));
        }
        return texts;
    }

    @Test
    public void heldCaseShowsATabPerInstanceWithMovementsAndTheParties() {
        registeredUser();
        holdsCases(101, 102);
        // Clearing the hits after setup means the /updateone check below sees only requests made
        // by opening the two cases.
        server.hits.clear();
        ActivityProcesso a = open(N101, "");
        // Case 101 gets first-instance, second-instance and parties tabs. Case 102, opened next by
        // its number, gets only first-instance and parties.
        assertEquals(List.of(a.getString(R.string.fragment_1instancia), a.getString(R.string.fragment_2instancia),
                a.getString(R.string.fragment_partes)), tabs(a));

        a = open("0010456-02.2022.5.15.0032", "");
        assertEquals(List.of(a.getString(R.string.fragment_1instancia), a.getString(R.string.fragment_partes)), tabs(a));
        // A held case that already has movements opens without asking the server for an update,
        // and the refresh panel stays hidden.
        assertFalse(server.hits.contains("/updateone"));
        assertEquals(View.GONE, a.findViewById(R.id.layoutAtualizar).getVisibility());
    }

    @Test
    public void caseWithoutMovementsFetchesOncePerLoadAndRefreshButtonAndMenuFetchAgain() throws Exception {
        registeredUser();
        holdsCases();
        // Registers the case through the registration screen; later lines address it on the fake
        // server as case 104.
        ActivityCadastro c = Host.launch(ActivityCadastro.class, new Intent());
        ((EditText) c.findViewById(R.id.editTextNumero)).setText("12345674720238260100");
        c.findViewById(R.id.buttonCadastro).performClick();
        Host.runTasks();
        // The court reported movements after the registration.
        server.cases.get(104).setListAndamentoPrimeiroGrau(server.cases.get(101).getListAndamentoPrimeiroGrau());
        server.hits.clear();

        // With the server disabled, the automatic update on open fails. The result is one
        // /updateone hit, a visible refresh panel and no tabs.
        server.disabled = true;
        ActivityProcesso a = open("1234567-47.2023.8.26.0100", "");
        assertEquals(1, Collections.frequency(server.hits, "/updateone"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutAtualizar).getVisibility());
        assertEquals(0, tabs(a).size());

        server.disabled = false;
        // The refresh button retries once the server is back. The panel is hidden and the
        // first-instance and parties tabs are built.
        a.findViewById(R.id.buttonAtualizar).performClick();
        Host.runTasks();
        assertEquals(2, Collections.frequency(server.hits, "/updateone"));
        assertEquals(View.GONE, a.findViewById(R.id.layoutAtualizar).getVisibility());
        assertEquals(List.of(a.getString(R.string.fragment_1instancia), a.getString(R.string.fragment_partes)), tabs(a));

        // The court now reports one movement: the shown list changes only on the UI thread.
        server.cases.get(104).setListAndamentoPrimeiroGrau(new ArrayList<>(server.cases.get(101).getListAndamentoPrimeiroGrau().subList(0, 1)));
        int shown = a.andamentoPrimeiroGrauAdapter.getCount();
        // Menu.FIRST is the menu item that sends the third /updateone. The adapter count is read
        // before and after awaitBackground to show the list has not changed yet.
        assertTrue(shadowOf(a).clickMenuItem(Menu.FIRST));
        Host.awaitBackground();
        assertEquals(shown, a.andamentoPrimeiroGrauAdapter.getCount());
        Host.runTasks();
        assertEquals(3, Collections.frequency(server.hits, "/updateone"));
        assertEquals(2, tabs(a).size());
        // Only after the UI tasks run does the adapter show the single movement now reported.
        assertEquals(1, a.andamentoPrimeiroGrauAdapter.getCount());
    }

    @Test
    public void archivedStatusesShowTheirInfoMessage() {
        registeredUser();
        // The status is set before holdsCases, so the case the user holds already carries it.
        server.cases.get(102).setCodStatusProcesso(StatusProcesso.ARQUIVADO_APP.getValue());
        holdsCases(102, 103);
        // Drops intents started during setup, so messages() sees only those from the two opens.
        shadowOf(app).clearNextStartedActivities();

        ActivityProcesso a = open("0004567-71.2023.8.26.0001", "");
        assertEquals(List.of(a.getString(R.string.processo_arquivado)), messages());
        open("0010456-02.2022.5.15.0032", "");
        assertEquals(List.of(a.getString(R.string.processo_arquivado_app)), messages());
    }

    @Test
    public void fifthViewOfTheDayNudgesAndAPushShowsTheNewMovementAndResetsTheCount() {
        registeredUser();
        holdsCases(101);
        shadowOf(app).clearNextStartedActivities();
        // Four opens of the same case in a day start no message; the fifth starts the ansiedade1
        // text.
        for (int i = 1; i <= 4; i++) open(N101, "");
        assertEquals(0, messages().size());
        ActivityProcesso a = open(N101, "");
        assertEquals(List.of(a.getString(R.string.ansiedade1)), messages());

        // Opening with type "1" starts novo_andamento. After this and one more plain open (seven
        // in all), the stored record for case 101 holds a count of 1, not 7.
        open(N101, "1");
        assertEquals(List.of(a.getString(R.string.novo_andamento)), messages());
        open(N101, "");
        PrefProc views = CacheProcesso.readPrefProcList(app).get(0);
        assertEquals(101, views.cod);
        assertEquals(1, views.views);
    }
}
