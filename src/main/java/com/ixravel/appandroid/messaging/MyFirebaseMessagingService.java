/*
 * Connects the app to Firebase Cloud Messaging: startup helpers set up a notification channel and
 * check Play Services, token code hands the token to DataManagerToken, and pushes become
 * notifications plus local broadcasts. requestToken fetches the token asynchronously and passes it
 * to persistToken on a new thread, which stores it, tags crash reports and calls DataManagerToken
 * unless SENT_TOKEN_TO_SERVER is true. onNewToken clears that flag first, so a rotated token is
 * sent again. A static AtomicBoolean lets only one server send run at a time.
 */
package com.ixravel.appandroid.messaging;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixravel.appandroid.ActivityListMessageOffice;
import com.ixravel.appandroid.ActivityListProcesso;
import com.ixravel.appandroid.R;
import com.ixravel.appandroid.data.DataManagerToken;
import com.ixravel.appandroid.util.UtilAndroid;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.acra.ACRA;
import org.acra.ErrorReporter;

import java.util.concurrent.atomic.AtomicBoolean;

import push.PushType;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * True while one persistToken call is in its server step; calls that find it set still store
     * the token and tag crash reports, but skip the server step instead of waiting.
     */
    private static final AtomicBoolean processingSendToserver = new AtomicBoolean(false);

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * onMessageReceived broadcasts RECEIVED_NOTIFICATION_MESSAGE for MENSAGEM pushes and
     * RECEIVED_NOTIFICATION for every other message, even one with no data payload.
     */
    public static final String RECEIVED_NOTIFICATION = "receivedNotification";
    public static final String RECEIVED_NOTIFICATION_MESSAGE = "receivedNotificationMessage";

    /**
     * Key of the latest token given to persistToken; the next call reads it back as the old token,
     * and getFcmToken returns it.
     */
    private static final String REGISTERED_TOKEN = "registeredToken";

    /**
     * Key set true once DataManagerToken reports success; onNewToken and a thrown exception reset
     * it to false, which lets persistToken try again.
     */
    private static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final int REQUEST_CODE = 20;
    /**
     * A fixed id, so each notify replaces the notification shown before instead of adding another.
     */
    private static final int NOTIFICATION_ID = 10;

    /**
     * On API 26 and up, registers the default channel at low importance; older versions have no
     * channels. sendNotification posts to the same channel id.
     */
    public static void prepareOnStartMainActivity(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = activity.getString(R.string.default_notification_channel_id);
            String channelName = activity.getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * A failure updating the security provider is only printed and the check goes on. Returns true
     * only for SUCCESS; the four user-fixable codes show a Play Services dialog, any other code is
     * logged, and both return false.
     */
    public static boolean checkPlayServices(Activity activity) {
        try {
            ProviderInstaller.installIfNeeded(activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int resultCode =GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Errors the user can resolve through the Play Services dialog
            if (resultCode == ConnectionResult.SERVICE_MISSING
                    || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                    || resultCode == ConnectionResult.SERVICE_DISABLED
                    || resultCode == ConnectionResult.SERVICE_INVALID) {
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability
                        .getInstance();
                googleApiAvailability
                        .getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.e(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Requests the token only when UtilAndroid.isDebug() is false; otherwise it just logs.
     */
    public static void checkAndSendFCMRegistrationToServer(Activity activity) {
        UtilAndroid.logDebug(TAG, "checkAndSendFCMRegistrationToServer");
        if (!UtilAndroid.isDebug()) {
            requestToken(activity);
        }
    }

    /**
     * Returns at once; the token arrives later in the listener, which hands persistToken to a
     * thread of its own so its DataManagerToken calls leave the listener's thread.
     */
    private static void requestToken(final Context context) {
        UtilAndroid.logDebug(TAG, "requestToken");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String> () {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure nothing is stored and the sent flag keeps its value.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                final String token = task.getResult();

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        persistToken(context, token);
                    }
                };
                thread.start();
            }
        });
    }

    private static void subscribeToTopics() {
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        UtilAndroid.logDebug(TAG, "Subscribed to topics");
    }

    /**
     * Reads the previous token before overwriting it. Trace: first run stores "A" with old "" and
     * calls newToken; a later "B" calls updateToken with "A". The token is stored even when the
     * server step is skipped or fails, so a retry with "B" finds old equal to new and calls
     * newToken.
     */
    private static void persistToken(Context context, String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String oldToken = prefs.getString(REGISTERED_TOKEN, "");
        prefs.edit().putString(REGISTERED_TOKEN, token).apply();

        tryPersistAddTokenToACRA(token);

        // This flag covers overlapping calls from requestToken threads and onNewToken: only one
        // call sets it. The finally block clears it even when sending throws.
        if (!processingSendToserver.compareAndSet(false, true)) return;

        UtilAndroid.logDebug(TAG, "persistToken: " + token);

        try {

            // After a successful send, later calls only store the token and tag crash reports
            // until the flag is cleared.
            boolean sentTokenToServer = prefs.getBoolean(SENT_TOKEN_TO_SERVER, false);
            if (!sentTokenToServer) {
                try {
                    if (!UtilAndroid.empty(token)) {
                        // Attach the token to crash reports
                        ACRA.getErrorReporter().putCustomData("token", token);

                        boolean success;


                        ACRA.getErrorReporter().putCustomData("oldToken", oldToken);

                        // An empty old token and an unchanged token both use newToken; only a
                        // different old token goes through updateToken, which receives the old
                        // value.
                        if (UtilAndroid.empty(oldToken)) {
                            Log.i(TAG, "Token nao enviado ainda, fazendo isso agora. calling newToken (50)");
                            success = DataManagerToken.newToken(context).success;
                        } else if (oldToken.equals(token)) {
                            Log.w(TAG, "Token gerado e igual anterior, EVENTO INESPERADO! calling newToken (51)");
                            success = DataManagerToken.newToken(context).success;

                        } else {
                            Log.w(TAG, "Token gerado e anterior diferente, EVENTO RARO! calling updateToken (52)");
                            success = DataManagerToken.updateToken(context, oldToken).success;
                        }
                        // When success is false the flag stays false, so the next call retries;
                        // nothing is logged then.
                        if (success) {
                            prefs.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();

                            Log.i(TAG, "Token sent to server");
                        }

                    }
                } catch (Exception e) {
                    // Any exception resets the flag and is reported through
                    // UtilAndroid.handleError.
                    prefs.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();

                    Log.e(TAG, "Failed to send token to server (53)", e);
                    UtilAndroid.handleError(e, "MyFirebaseMsgService-checkAndSendFCMRegistrationToServer (Failed to send token to server) (54)");
                }
            }

        } finally {
            // Runs on every path past the guard, including the already-sent skip and exceptions.
            processingSendToserver.set(false);
        }

    }

    /**
     * Tags crash reports with a non-empty token; any exception is only printed, so persistToken
     * carries on.
     */
    private static void tryPersistAddTokenToACRA(String token) {
        try {
            if (!UtilAndroid.empty(token)) {
                ErrorReporter errorReporter = ACRA.getErrorReporter();
                if (errorReporter != null) {
                    errorReporter.putCustomData("token", token);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored token, or null if none was stored. When empty, a token request starts but
     * this call still returns the empty value; the fetched token reaches preferences later. Errors
     * from starting the request are dropped.
     */
    public static String getFcmToken(Context context) {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString(REGISTERED_TOKEN, null);

        if (UtilAndroid.empty(token)) {
            try {
                requestToken(context);
            } catch (Exception e) {
            }
        }
        UtilAndroid.logDebug(TAG, "InstanceID Token: " + token);
        return token;
    }

    /**
     * Runs the whole requestToken path, so it also stores the token and may call DataManagerToken.
     */
    public static void tryRequestAddTokenToACRA(Activity activity) {
        requestToken(activity);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        UtilAndroid.logDebug(TAG, "From: " + remoteMessage.getFrom());

        boolean msg = false;
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            UtilAndroid.logDebug(TAG, "Message data payload: " + remoteMessage.getData());

            String type = remoteMessage.getData().get("type");

            // MENSAGEM selects the message list and any other type the process list; that screen's
            // static updated flag is cleared, and the same choice sets the tap target and
            // broadcast action.
            msg = type.equals(PushType.MENSAGEM.toString());
            if (msg) {
                ActivityListMessageOffice.updated = false;
            } else {
                ActivityListProcesso.updated = false;
            }
            // A data-only push has no notification part: its notification has no title or text.
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            sendNotification(this, notification == null ? null : notification.getTitle(), notification == null ? null : notification.getBody(), remoteMessage.getData().get("proc"), type);
            handleNow();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            UtilAndroid.logDebug(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // msg stays false without a data payload, so such a message broadcasts
        // RECEIVED_NOTIFICATION.
        Intent intent = null;
        if (msg) {
            intent = new Intent(RECEIVED_NOTIFICATION_MESSAGE);
        } else {
            intent = new Intent(RECEIVED_NOTIFICATION);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Shows a notification that opens the message list or the process list when tapped.
     */
    private static void sendNotification(Context context, String title, String body, String proc, String type) {

        // Set intent to open the matching list on tap
        Intent tapIntent;
        if (type.equals(PushType.MENSAGEM.toString())) {
            tapIntent = new Intent(context, ActivityListMessageOffice.class);
        } else {
            tapIntent = new Intent(context, ActivityListProcesso.class);
        }

        // If the target screen is already in the task, the screens above it are closed rather than
        // stacking another copy.
        tapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        tapIntent.putExtra("notification", "true");
        tapIntent.putExtra("proc", proc);
        tapIntent.putExtra("type", type);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, tapIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Create notification
        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.logo_notification)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);



        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed, create a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel here means a notify on API 26 and up finds it even if
            // prepareOnStartMainActivity never ran.
            String channelName = context.getString(R.string.notification_channel);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Notify with builder
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Posts a notification as if a GENERIC push arrived; proc serves as both body text and the
     * proc extra.
     */
    public static void simulateNotification(Context context, String proc) {
        PushType pushType = PushType.GENERIC;

        // Type whose code is 1 decides the title
        PushType titleType = null;
        // Takes the first PushType in declaration order whose code is 1 and picks the title by its
        // ordinal: ordinal 5 gives "Mensagem do Advogado", 6 gives "Sobre o seu processo!", any
        // other "Processo atualizado".
        for (PushType candidate : PushType.values()) {
            if (candidate.code == 1) {
                titleType = candidate;
                break;
            }
        }
        String title;
        switch (titleType.ordinal()) {
            case 5:
                title = "Mensagem do Advogado";
                break;
            case 6:
                title = "Sobre o seu processo!";
                break;
            default:
                title = "Processo atualizado";
                break;
        }
        sendNotification(context, title, proc, proc, pushType.toString());
    }

    private void handleNow() {
        UtilAndroid.logDebug(TAG, "Short lived task is done.");
    }

    /**
     * Clears the sent flag before persisting, so the new token is sent even if an earlier one
     * succeeded. persistToken runs on the caller's thread here, not on a new thread.
     */
    @Override
    public void onNewToken(String s) {
        Log.i(TAG, "onNewToken: " + s);

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SENT_TOKEN_TO_SERVER, false)
                .apply();

        persistToken(this, s);
    }


}
