/*
 * Tests for the office's message list (ActivityListMessageOffice) and the single-message screen
 * (ActivityViewMsgOffice) against the test server. The list reloads from /updatemsgs on launch, on
 * push and on pull, and marks messages as new by comparing them with CacheMessageOffice. Opening
 * an unread message first asks for confirmation and only then updates the cache and the unread
 * count. Host.runTasks flushes background loads before each assertion.
 */
package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.ixravel.appandroid.data.CacheMessageOffice;
import com.ixravel.appandroid.data.DataManagerMsgOffice;
import com.ixravel.appandroid.data.DataManagerOffice;
import com.ixravel.appandroid.messaging.MyFirebaseMessagingService;
import com.ixravel.model.MessageOffice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.net.BlobUrls;
import officeserver.Host;

/** The office's messages list, and reading one message. */
public class MessagesOfficeTest extends AppTest {

    /**
     * Reads the text of every laid-out row, which shows either the title or the UNREAD label.
     */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return texts;
    }

    /**
     * runTasks lets the work started by the click finish before the caller looks for a dialog or
     * an intent.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        Host.runTasks();
    }

    /**
     * Label an unread row shows instead of its title.
     */
    private static final String UNREAD = "Nova mensagem - toque para ler";

    @Test
    public void listMarksNewAgainstCacheAndOpeningAnUnreadOneAsksThenMarksItRead() {
        readElsewhereCachedAs1Read2Unread();
        ActivityListMessageOffice activity = Host.launch(ActivityListMessageOffice.class, new Intent());
        ListView list = activity.findViewById(R.id.listView);
        assertTrue(server.hits.contains("/updatemsgs"));
        // After the launch's load, row 0 shows its title because the cache has it as read, and
        // rows 1 and 2 show as unread.
        assertEquals(Arrays.asList("Recesso forense", UNREAD, UNREAD), rows(list));

        // Row 2 is unread, so the tap shows a confirmation dialog rather than opening the message.
        tap(list, 2);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirmacao_ler_mensagem),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runTasks();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityViewMsgOffice.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("messagecod", 0));
        // The message extra is the bold date header, two line breaks and the body of
        // server.messages index 2.
        assertEquals("<b>02/05/2024 00:00</b><br><br>" + server.messages.get(2).message, opened.getStringExtra("message"));
        // After reading, row 2 shows its title, its cache entry is no longer new, and the unread
        // count drops from 2 to 1.
        assertEquals(Arrays.asList("Recesso forense", UNREAD, "Seu processo no Tribunal"), rows(list));
        assertFalse(CacheMessageOffice.readCache(app).get(2).isNovo());
        assertEquals(1, DataManagerMsgOffice.getUnreadMessages(app));
    }

    @Test
    public void backLeavesAnUnreadMessageUnreadAndAReadOneOpensWithoutAsking() {
        readElsewhereCachedAs1Read2Unread();
        ActivityListMessageOffice activity = Host.launch(ActivityListMessageOffice.class, new Intent());
        ListView list = activity.findViewById(R.id.listView);

        tap(list, 1);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.back), ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button, labelled back, opens nothing and leaves the row, the cache entry
        // and the count of 2 as they were.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.runTasks();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(UNREAD, rows(list).get(1));
        assertTrue(CacheMessageOffice.readCache(app).get(1).isNovo());
        assertEquals(2, DataManagerMsgOffice.getUnreadMessages(app));

        tap(list, 0);
        // Row 0 is already read, so it opens directly and the only AlertDialog is still the one
        // from row 1.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("messagecod", 0));
    }

    @Test
    public void withTheServerDownTheCachedListShowsWithTheLoadFailure() throws Exception {
        readElsewhereCachedAs1Read2Unread();
        // Stopping the server makes the launch's load fail, so only what the cache holds is
        // listed.
        server.stop();
        // Opened straight, as from a notification: nothing loaded the messages before.
        ActivityListMessageOffice activity = Host.launch(ActivityListMessageOffice.class, new Intent());

        // Two rows here, against three when the server answers, because the cache has only the
        // first two messages.
        assertEquals(Arrays.asList("Recesso forense", UNREAD), rows(activity.findViewById(R.id.listView)));
        Activity failure = Host.next();
        assertEquals(activity.getString(R.string.falha_carregando_mensagens_office),
                ((TextView) failure.findViewById(R.id.textViewMessage)).getText().toString().trim());
    }

    /**
     * Adds a message to the server with the given code and title and a one-paragraph HTML body.
     */
    private void officePosts(int cod, String title) {
        MessageOffice m = new MessageOffice(new Date());
        m.cod = cod;
        m.title = title;
        m.message = "<p>" + title + "</p>";
        server.messages.add(m);
    }

    @Test
    public void messagePushReloadsTheOpenListItsNotificationReopensItAndPullReloads() {
        ActivityListMessageOffice activity = Host.launch(ActivityListMessageOffice.class, new Intent());
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(3, list.getCount());

        officePosts(4, "Plantao de feriado");
        Bundle push = new Bundle();
        // Keys that RemoteMessage reads as a notification with a title and body, plus data with
        // type "2" and an empty proc.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Mensagem do escritorio");
        push.putString("gcm.n.body", "Plantao de feriado");
        push.putString("type", "2");
        push.putString("proc", "");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        Host.runTasks();
        // Two loads, one from the launch and one from the push, and the open list now holds the
        // fourth message.
        assertEquals(2, Collections.frequency(server.hits, "/updatemsgs"));
        assertEquals(4, list.getCount());

        // Its notification opens the list with notification="true", which loads again.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The intent saved in the posted notification's content PendingIntent, which is what a tap
        // would launch.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("true", tap.getStringExtra("notification"));
        Host.launch(ActivityListMessageOffice.class, tap);
        assertEquals(3, Collections.frequency(server.hits, "/updatemsgs"));

        officePosts(5, "Novo endereco");
        SwipeRefreshLayout pull = activity.findViewById(R.id.swiperefresh);
        SwipeRefreshLayout.OnRefreshListener onPull = ReflectionHelpers.getField(pull, "mListener");
        onPull.onRefresh();
        // The second pull arrives while the first load runs and must not leave that load's dialog
        // showing.
        onPull.onRefresh(); // pulled again while the first load runs: its dialog goes with it
        Host.runTasks();
        // After both pulls the indicator is off, the fifth message is listed and no dialog remains
        // showing.
        assertFalse(pull.isRefreshing());
        assertEquals(5, list.getCount());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void messageShowsHtmlWithLinksAndImagesAndTheBannerAndReportsItRead() throws Exception {
        DataManagerOffice.getOfficeInfoOrCache(app); // as the splash loads it
        // The banner URL is built from the office pin's resource URL and placed as an img tag
        // before the closing paragraph tag of message index 1.
        String image = BlobUrls.getResourceUrl(server.office.pin) + "banner.png";
        String html = server.messages.get(1).message.replace("</p>", "<img src=\"" + image + "\"></p>");
        Intent intent = new Intent().putExtra("messagecod", 2)
                .putExtra("message", app.getString(R.string.descricao_completa_messageoffice, "18/03/2024 00:00", html));
        ActivityViewMsgOffice activity = Host.launch(ActivityViewMsgOffice.class, intent);
        // The banner loads on the image loader's own threads: wait for it, at most 20 s.
        for (long end = System.nanoTime() + 20_000_000_000L; !activity.imagesReady && System.nanoTime() < end; ) {
            Thread.sleep(20);
            Host.runTasks();
        }

        TextView text = activity.findViewById(R.id.textViewMessage);
        Spanned shown = (Spanned) text.getText();
        // The date header is followed by a blank line and then the message text.
        assertTrue(shown.toString().startsWith("18/03/2024 00:00\n\nAgora atendemos tambem pelo WhatsApp."));
        URLSpan[] links = shown.getSpans(0, shown.length(), URLSpan.class);
        assertEquals("https://www.silvasouza.example/atendimento", links[0].getURL());
        assertEquals("nosso site", shown.subSequence(shown.getSpanStart(links[0]), shown.getSpanEnd(links[0])).toString());
        ImageSpan img = shown.getSpans(0, shown.length(), ImageSpan.class)[0];
        assertEquals(image, img.getSource());
        // Once fetched, the image is scaled to the TextView's width with a nonzero height.
        assertEquals(text.getWidth(), img.getDrawable().getBounds().width()); // scaled once fetched
        assertTrue(img.getDrawable().getBounds().height() > 0);
        assertTrue(activity.imagesReady);
        assertTrue(((ImageView) activity.findViewById(R.id.imageViewMessageOffice)).getDrawable() != null);
        // Opening the message reports code 2 as read to the server for this device.
        assertTrue(server.devices.get(UID).readMessages.contains(2));
    }
}
