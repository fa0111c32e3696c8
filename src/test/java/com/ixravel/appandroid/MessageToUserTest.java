/*
 * Tests that messages to the user reach ActivityMessage and what its OK button does. Host.next
 * returns the activity the previous step started, and tapOk taps OK under a SecurityManager that
 * records and refuses System.exit, so an exit request becomes a returned status instead of ending
 * the JVM. A plain message only closes its screen, while the DISABLED reply from the server exits
 * with status 0.
 */
package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixravel.appandroid.util.ResponseChecker;
import com.ixravel.appandroid.util.UtilAndroid;

import org.junit.Test;

import java.security.Permission;

import officeserver.Host;

/** A message to the user on ActivityMessage, whose OK closes it or, for DISABLED, the app. */
public class MessageToUserTest extends AppTest {

    /** Taps OK where System.exit is refused; returns the exit status asked for, or null. */
    @SuppressWarnings("removal")
    private static Integer tapOk(ActivityMessage screen) {
        // A one-element array, because the anonymous SecurityManager can write to an array element
        // but not to a local variable.
        Integer[] status = {null};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so installing the manager changes nothing but
            // exit.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int code) {
                status[0] = code;
                // Throwing is what stops the exit; the exception leaves performClick and is caught
                // below.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            screen.findViewById(R.id.buttonOkMessage).performClick();
        } catch (SecurityException refused) {
            // the app asked to exit
        } finally {
            // The previous manager is restored in finally, so later tests run without this one
            // whatever the click did.
            System.setSecurityManager(before);
        }
        return status[0];
    }

    private static String shown(ActivityMessage screen) {
        return ((TextView) screen.findViewById(R.id.textViewMessage)).getText().toString();
    }

    @Test
    public void messageShowsHtmlWithLineBreaksAndOkClosesOnlyTheScreen() throws Exception {
        registeredUser();
        ActivityCadastro from = Host.launch(ActivityCadastro.class, new Intent());
        UtilAndroid.msgErrorUsuario(from, "Falha ao <b>carregar</b>\r\nTente&nbsp;de novo");
        ActivityMessage screen = (ActivityMessage) Host.next();

        assertEquals("", screen.getIntent().getStringExtra("infotext"));
        // The markup is rendered: the tags are dropped, the CRLF shows as a blank line, and the
        // assertion expects an ordinary space where &nbsp; was.
        assertEquals("Falha ao carregar\n\nTente de novo", shown(screen));
        // null means the OK tap never asked to exit.
        assertNull(tapOk(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverDisabledReplyReachesTheMessageWhoseOkExitsTheApp() throws Exception {
        registeredUser();
        // With disabled set, the server answers the registration post with DISABLED.
        server.disabled = true;
        ActivityCadastro cadastro = Host.launch(ActivityCadastro.class, new Intent());
        ((EditText) cadastro.findViewById(R.id.editTextNumero)).setText("1001234-59.2021.8.26.0100");
        cadastro.findViewById(R.id.buttonCadastro).performClick();
        Host.runTasks();
        assertTrue(server.hits.contains("/new"));

        ActivityMessage screen = (ActivityMessage) Host.next();
        assertEquals(ResponseChecker.INFOTEXT_DISABLED, screen.getIntent().getStringExtra("infotext"));
        assertEquals(app.getString(R.string.webresponse_disabled), shown(screen));
        // The DISABLED message's OK asks for exit status 0.
        assertEquals(Integer.valueOf(0), tapOk(screen));
        assertTrue(screen.isFinishing());
    }
}
