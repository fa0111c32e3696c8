/*
 * Feeds RemoteMessage bundles straight into a MyFirebaseMessagingService built by Robolectric. It
 * checks the notification posted under id 10, the intent that notification opens, the static
 * updated flags on the two list activities, and the local broadcasts caught by receiver. listen
 * registers the receiver for both broadcast actions before each test, and stopListening removes it
 * after, so broadcasts holds only the current test's actions in arrival order. push sets both
 * flags to true first: assertFalse then shows a push cleared a flag, and assertTrue shows it left
 * one alone. The last test covers which endpoint onNewToken calls for a first, a changed and a
 * repeated token.
 */
package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ixravel.appandroid.messaging.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import push.PushType;

/** Push messages become a notification, flags and a broadcast; new tokens reach the server. */
public class PushTest extends AppTest {
    private static final String PROC = "1001234-59.2021.8.26.0100";

    /**
     * Filled by receiver as local broadcasts are delivered on the main looper.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getAction());
        }
    };
    private MyFirebaseMessagingService service;

    @Before
    public void listen() {
        // create() runs the service's onCreate, so onMessageReceived and onNewToken can be called
        // on it directly.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        // One receiver object is registered under two filters, one per action.
        lbm.registerReceiver(receiver, new IntentFilter(MyFirebaseMessagingService.RECEIVED_NOTIFICATION));
        lbm.registerReceiver(receiver, new IntentFilter(MyFirebaseMessagingService.RECEIVED_NOTIFICATION_MESSAGE));
    }

    @After
    public void stopListening() {
        // A single unregister removes the receiver from both filters.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    /** A push as FCM delivers it: notification title and body (none for a data-only push), data type and proc. */
    private void push(PushType type, String title, String body) {
        Bundle b = new Bundle();
        // The key is added only when a title is given. With a null title it is absent, and the
        // null title and body are stored as they are, giving the data-only case.
        if (title != null) b.putString("gcm.notification.e", "1");
        b.putString("gcm.notification.title", title);
        b.putString("gcm.notification.body", body);
        b.putString("type", type.toString());
        b.putString("proc", PROC);
        // Both flags start true so the assertions can tell which one the push cleared.
        ActivityListProcesso.updated = true;
        ActivityListMessageOffice.updated = true;
        service.onMessageReceived(new RemoteMessage(b));
        // Idling the main looper delivers the local broadcasts and any posted work before the test
        // checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10);
    }

    /** The intent the notification opens when tapped. */
    private Intent tap(Notification n) {
        // The shadow exposes the Intent the PendingIntent was built with, without firing it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void movementPushNotifiesAndOpensTheCaseList() {
        push(PushType.NOVO_ANDAMENTO, "Processo atualizado", "Nova movimentação no seu processo");

        Notification n = posted();
        assertEquals("Processo atualizado", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Nova movimentação no seu processo", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = tap(n);
        assertEquals(ActivityListProcesso.class.getName(), open.getComponent().getClassName());
        // Extras travel as strings: "true" marks a notification tap and "1" is the movement type.
        assertEquals("true", open.getStringExtra("notification"));
        assertEquals(PROC, open.getStringExtra("proc"));
        assertEquals("1", open.getStringExtra("type"));
        assertFalse(ActivityListProcesso.updated);
        // A movement push sends exactly one RECEIVED_NOTIFICATION broadcast.
        assertEquals(Arrays.asList(MyFirebaseMessagingService.RECEIVED_NOTIFICATION), broadcasts);

        // A data-only push (no notification part) still notifies, clears the flag and broadcasts.
        app.getSystemService(NotificationManager.class).cancelAll();
        push(PushType.NOVO_ANDAMENTO, null, null);
        assertEquals(PROC, tap(posted()).getStringExtra("proc"));
        assertFalse(ActivityListProcesso.updated);
        // The data-only push adds a second broadcast, so the list now has two entries.
        assertEquals(2, broadcasts.size());
    }

    @Test
    public void messagePushOpensMessagesAndEachPushTypeTouchesOnlyItsFlag() {
        push(PushType.MENSAGEM, "Mensagem do escritório", "Nova mensagem");
        Intent open = tap(posted());
        assertEquals(ActivityListMessageOffice.class.getName(), open.getComponent().getClassName());
        // The message push carries type "2", the same string PushType.MENSAGEM prints. It clears
        // only the message list's flag, leaving the case list's flag true.
        assertEquals("2", open.getStringExtra("type"));
        assertFalse(ActivityListMessageOffice.updated);
        assertTrue(ActivityListProcesso.updated);
        assertEquals(Arrays.asList(MyFirebaseMessagingService.RECEIVED_NOTIFICATION_MESSAGE), broadcasts);

        // A simulated push is a generic one about the case, opening the case list.
        MyFirebaseMessagingService.simulateNotification(app, PROC);
        Notification simulated = posted();
        assertEquals("Processo atualizado", simulated.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(PROC, simulated.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ActivityListProcesso.class.getName(), tap(simulated).getComponent().getClassName());
        assertEquals("3", tap(simulated).getStringExtra("type"));

        // A movement push leaves the message list's flag alone.
        broadcasts.clear();
        push(PushType.NOVO_ANDAMENTO, "Processo atualizado", "Nova movimentação");
        assertTrue(ActivityListMessageOffice.updated);
        assertFalse(ActivityListProcesso.updated);
        assertEquals(Arrays.asList(MyFirebaseMessagingService.RECEIVED_NOTIFICATION), broadcasts);
    }

    @Test
    public void firstTokenIsNewADifferentOneUpdatesTheSameOneIsSentAsNew() {
        // A first token calls /newtoken and is stored both on the server under UID and locally,
        // where getFcmToken reads it back.
        service.onNewToken("token-A");
        assertEquals(Arrays.asList("/newtoken"), server.hits);
        assertEquals("token-A", server.devices.get(UID).token);
        assertEquals("token-A", MyFirebaseMessagingService.getFcmToken(app));

        // A different token calls /updatetoken instead and replaces the stored value in both
        // places.
        service.onNewToken("token-B");
        assertEquals(Arrays.asList("/newtoken", "/updatetoken"), server.hits);
        assertEquals("token-B", server.devices.get(UID).token);
        assertEquals("token-B", MyFirebaseMessagingService.getFcmToken(app));

        // Sending the token already stored calls /newtoken again rather than skipping the request.
        service.onNewToken("token-B");
        assertEquals(Arrays.asList("/newtoken", "/updatetoken", "/newtoken"), server.hits);
    }
}
