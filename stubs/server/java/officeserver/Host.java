// Stand-in for the Android host's part in local runs and tests: starts the office server stand-in,
// points the app at it, runs Firebase's init provider, drives the main looper and background
// tasks, and shows what a screen displays.
package officeserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import app.net.AbstractWebClient;
import app.net.BlobUrls;

public final class Host {
    /** AsyncTasks handed on and not yet done: the pool's own counts miss a task while a thread takes it up. */
    private static AtomicInteger pendingTasks = new AtomicInteger();

    /**
     * Starts a fresh stand-in, trusted through the platform's TLS settings, and points the app's
     * server and image addresses at it; then starts Firebase as the manifest's provider would.
     */
    public static OfficeServer start() {
        System.setProperty("javax.net.ssl.trustStore", "target/stub-tls/truststore.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        OfficeServer server = OfficeServer.start();
        AbstractWebClient.SERVER_ADDRESS_APP = server.appUrl();
        BlobUrls.RESOURCES_BASE = server.resourcesUrl();
        // A device has its own id, which the app sends as the device's uID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "host-device-1");
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.ixravel.appandroid.firebaseinitprovider");
        // Each AsyncTask runs on the pool through a counter, so runTasks sees it from the moment it is handed on.
        AtomicInteger pending = new AtomicInteger();
        pendingTasks = pending;
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
        return server;
    }

    /**
     * Runs the main looper until it and the AsyncTask pool are idle (at most about 30 s).
     */
    public static void runTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pendingTasks.get() == 0 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Waits, without running the main looper, until the AsyncTasks handed on have done their
     * background part (at most about 30 s); what they post to the main looper is still to run.
     */
    public static void awaitBackground() throws InterruptedException {
        for (int i = 0; i < 600 && pendingTasks.get() > 0; i++) {
            Thread.sleep(50);
        }
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        runTasks();
        return activity;
    }

    /**
     * Starts the activity the app asked for last, as Android would, or returns null.
     */
    @SuppressWarnings("unchecked")
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /**
     * The activity's name and the texts it shows, and those of a dialog shown over it.
     */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(" [").append(activity.getTitle()).append("]");
        texts(activity.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("\n  dialog:");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("\n  | ").append(((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /**
     * Draws the activity's window into target/screens/NAME.png.
     */
    public static void savePng(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
