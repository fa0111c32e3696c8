/*
 * Drives ActivityProcesso through the Host harness to check three things on its pager pages.
 * Tapping a first-instance movement opens ActivityMessage and removes the row's highlight. The
 * last tab lists parties with cleaned names and their lawyers. Each list adapter's filter gives
 * back every item for a null constraint. Each test first calls open to set up the user and case,
 * then uses page to find a ListView by the adapter it is bound to rather than by its child index
 * in the pager.
 */
package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixravel.appandroid.adapter.AndamentoAdapter;
import com.ixravel.appandroid.adapter.MessageOfficeAdapter;
import com.ixravel.appandroid.adapter.ParteAdapter;
import com.ixravel.model.Andamento;

import org.junit.Test;

import java.util.ArrayList;

import officeserver.Host;

/** A case's movement opens its full text; the parties tab. */
public class ProcessoTabsTest extends AppTest {

    /**
     * Registration and case holding must come before the launch, because the activity finds the
     * case by the number in the "proc" extra. That number is read from server.cases, so it matches
     * the fake server's own copy.
     */
    private ActivityProcesso open(int cod) {
        registeredUser();
        holdsCases(cod);
        String numero = server.cases.get(cod).getNumeroProcesso().getNumeroFormatted();
        return Host.launch(ActivityProcesso.class, new Intent().putExtra("proc", numero));
    }

    /** The list of the pager page bound to this adapter. */
    private static ListView page(ActivityProcesso activity, Adapter adapter) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Only pages the pager has already created as children are searched, so a page not yet
        // built ends in the AssertionError below.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.listView);
            // The comparison is by reference, so the adapter passed in must be the exact instance
            // the activity holds.
            if (list.getAdapter() == adapter) return list;
        }
        throw new AssertionError("no page shows " + adapter);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        // Assumes the row background is a ColorDrawable; the highlight checks compare its ARGB int
        // against a color resource.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void tappingAMovementShowsDateAndDescriptionAndClearsItsNewMark() throws Exception {
        ActivityProcesso activity = open(101);
        ListView list = page(activity, activity.andamentoPrimeiroGrauAdapter);
        Andamento movement = (Andamento) list.getItemAtPosition(0);
        movement.setNovo(true); // a movement the client has not seen yet
        // notifyDataSetChanged only schedules a rebind. runTasks lets row 0 redraw with the
        // highlight color for a new movement.
        activity.andamentoPrimeiroGrauAdapter.notifyDataSetChanged();
        Host.runTasks();
        assertEquals(activity.getColor(R.color.blueHighLight), background(list.getChildAt(0)));

        // The click on position 0 starts the message screen and clears the mark; runTasks lets
        // both the start and the row rebind happen before checking.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.runTasks();

        Activity message = Host.next();
        assertTrue(message instanceof ActivityMessage);
        // The message text is the movement's date, a blank line, then its description, compared
        // after trimming.
        assertEquals("02/05/2024\n\nRemetidos os autos para o Tribunal de Justica/Colegio Recursal",
                text(message.getWindow().getDecorView(), R.id.textViewMessage).trim());
        // The click clears the flag on the same object the adapter holds, so the row goes back to
        // a transparent background.
        assertFalse(movement.isNovo());
        assertEquals(Color.TRANSPARENT, background(list.getChildAt(0)));
    }

    @Test
    public void partiesTabShowsRoleCleanedNameAndOneLawyerPerLineOrHidesLawyers() {
        // The court lists a second lawyer for the claimant (names reach the app cleaned).
        server.cases.get(102).getListParte().get(0).getListAdvogado().add("ANA PAULA MORAES");
        ActivityProcesso activity = open(102);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Selects the last tab, which holds the parties page, without knowing its pager index.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        Host.runTasks();

        ListView list = page(activity, activity.parteAdapter);
        // Two rows are expected: the claimant, with the two lawyers, and the respondent, with
        // none.
        assertEquals(2, list.getChildCount());
        View claimant = list.getChildAt(0);
        assertEquals("Reclamante", text(claimant, R.id.title));
        assertEquals("JOSE ROBERTO ALVES", text(claimant, R.id.parte)); // "1 - ... CPF: ..." cleaned
        // Lawyers are joined one per line, each followed by a newline, so the text ends with a
        // trailing newline.
        assertEquals("JOAO CARLOS SILVA\nANA PAULA MORAES\n", text(claimant, R.id.advogado));
        assertEquals(View.VISIBLE, claimant.findViewById(R.id.advogadoTitle).getVisibility());
        View respondent = list.getChildAt(1);
        assertEquals("Reclamado", text(respondent, R.id.title));
        assertEquals("COMERCIO EXEMPLO LTDA", text(respondent, R.id.parte));
        // A party without lawyers hides both the lawyer text and its title, instead of showing an
        // empty block.
        assertEquals(View.GONE, respondent.findViewById(R.id.advogado).getVisibility());
        assertEquals(View.GONE, respondent.findViewById(R.id.advogadoTitle).getVisibility());
    }

    @Test
    public void aNullConstraintClearsEachAdaptersFilter() {
        ActivityProcesso activity = open(101);
        // Each adapter gets a copy of the activity's list, so the list handed to the filter is not
        // the activity's own.
        AndamentoAdapter movements = new AndamentoAdapter(activity, new ArrayList<>(activity.listAndamentoPrimeiroGrau));
        AndamentoAdapter.NameFilter movementsFilter = (AndamentoAdapter.NameFilter) movements.getFilter();
        // The filter is driven directly on the test thread. A null constraint must restore the
        // full list: 3 movements for case 101 and 2 parties.
        movementsFilter.publishResults(null, movementsFilter.performFiltering(null));
        assertEquals(3, movements.getCount());
        ParteAdapter parties = new ParteAdapter(activity, new ArrayList<>(activity.listParte));
        ParteAdapter.NameFilter partiesFilter = (ParteAdapter.NameFilter) parties.getFilter();
        partiesFilter.publishResults(null, partiesFilter.performFiltering(null));
        assertEquals(2, parties.getCount());
        MessageOfficeAdapter messages = new MessageOfficeAdapter(activity, new ArrayList<>(server.messages));
        MessageOfficeAdapter.NameFilter messagesFilter = (MessageOfficeAdapter.NameFilter) messages.getFilter();
        messagesFilter.publishResults(null, messagesFilter.performFiltering(null));
        // The expected count follows whatever the fake server holds instead of a fixed number.
        assertEquals(server.messages.size(), messages.getCount());
    }
}
