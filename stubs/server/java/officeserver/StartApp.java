// Starts the app for a local run (README): the stand-in server, then Android's part as a device
// does it (the app from its manifest, Firebase's provider, the launcher, the looper and background
// tasks), printing each screen reached and saving it as target/screens/NN-Screen.png. A first run
// types the first-use forms as a user would; a second start then loads everything from the server.
package officeserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixravel.appandroid.ActivitySplash;
import com.ixravel.appandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private int count = 0;

    private Activity show(Activity activity) throws Exception {
        if (activity != null) {
            System.out.println("\n== " + Host.describe(activity));
            Host.savePng(activity, String.format("%02d-%s", ++count, activity.getClass().getSimpleName()));
        }
        return activity;
    }

    /** Presses a dialog's button, as the user answers it. */
    private void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        Host.runTasks();
    }

    private Activity launcher() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = show(Host.launch(ActivitySplash.class, intent));
        // Without Play services the restart screen waits for Proceder.
        if (splash.findViewById(R.id.buttonProceder) != null) {
            splash.findViewById(R.id.buttonProceder).performClick();
            Host.runTasks();
        }
        return show(Host.next());
    }

    @Test
    public void run() throws Exception {
        OfficeServer server = Host.start();
        System.out.println("office server stand-in at " + server.appUrl());

        Activity screen = launcher();
        while (screen != null && !(screen.getClass().getSimpleName().equals("ActivityCadastroUser"))) {
            screen = show(Host.next());
        }
        // First use: the privacy policy, then the user's contact data.
        answer(DialogInterface.BUTTON_POSITIVE);
        ((EditText) screen.findViewById(R.id.editTextNome)).setText("Ana Souza");
        ((EditText) screen.findViewById(R.id.editTextEmail)).setText("ana@mail.example");
        ((EditText) screen.findViewById(R.id.editTextWhatsapp)).setText("11987654321");
        screen.findViewById(R.id.buttonCadastro).performClick();
        show(screen);
        answer(DialogInterface.BUTTON_POSITIVE);
        screen = show(Host.next());
        screen = show(Host.next());
        // No cases yet: a known number is registered.
        ((EditText) screen.findViewById(R.id.editTextNumero)).setText("10012345920218260100");
        screen.findViewById(R.id.buttonCadastro).performClick();
        Host.runTasks();
        show(Host.next());

        System.out.println("\n== second start");
        screen = launcher();
        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        show(Host.next());
        server.stop();
    }
}
