/*
 * Exercises the contact-data screen on a first use. The privacy policy is accepted, the name,
 * e-mail and WhatsApp fields are filled, and the button is tapped. Valid data raises a
 * confirmation dialog, and confirming it saves the data on the device, sends it to the server and
 * opens the case list. The tests tell the two dialogs apart by class: the privacy one is an
 * android.app.AlertDialog, and the confirmation is the androidx one.
 */
package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ixravel.appandroid.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import officeserver.Host;
import officeserver.OfficeServer;

/** Registering the user's contact data, ActivityCadastroUser. */
public class CadastroUserTest extends AppTest {

    private ActivityCadastroUser open() {
        ActivityCadastroUser a = Host.launch(ActivityCadastroUser.class, new Intent());
        // First use: the privacy policy shows first; the user accepts it.
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return a;
    }

    /**
     * Fills all three fields and taps the button; whatever validation that triggers shows either a
     * toast or the confirmation dialog.
     */
    private void fill(ActivityCadastroUser a, String nome, String email, String whatsapp) {
        ((EditText) a.findViewById(R.id.editTextNome)).setText(nome);
        ((EditText) a.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) a.findViewById(R.id.editTextWhatsapp)).setText(whatsapp);
        a.findViewById(R.id.buttonCadastro).performClick();
    }

    private void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The androidx check rules out the privacy dialog, which is the platform class, so only
        // the confirmation passes.
        assertTrue(d instanceof AlertDialog && d.isShowing());
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the send the confirmation started before the caller checks what the server holds.
        Host.runTasks();
    }

    @Test
    public void confirmedDataIsSavedSentFlaggedAndTheMainScreenFollows() {
        ActivityCadastroUser a = open();
        // The padded name is saved and sent trimmed, as "Maria Lima".
        fill(a, "  Maria Lima ", "maria@mail.example", "11912345678");
        confirm();

        assertEquals("Maria Lima", DeviceUtil.getNomePessoa(app));
        assertEquals("maria@mail.example", DeviceUtil.getEmailPessoa(app));
        OfficeServer.DeviceState device = server.devices.get(UID);
        assertEquals("Maria Lima", device.nome);
        assertEquals("maria@mail.example", device.email);
        // The device and the server must agree on the WhatsApp value, whatever formatting it
        // carries; only its digits are compared with what was typed.
        assertEquals(DeviceUtil.getWhatsappPessoa(app), device.whatsapp);
        assertEquals("11912345678", device.whatsapp.replaceAll("\\D", ""));
        assertTrue(ActivityCadastroUser.userDataOk(app));
        assertEquals(ActivityListProcesso.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The screen closes itself, so back does not return to the form.
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachInvalidFieldShowsItsMessageAndNoConfirmation() {
        ActivityCadastroUser a = open();
        String nome = a.getString(R.string.alert_preencher_nome_correto);
        String email = a.getString(R.string.alert_preencher_email_correto);
        String whatsapp = a.getString(R.string.alert_preencher_whatsapp_correto);
        // Each row holds the name, e-mail and WhatsApp values plus the toast expected; every row
        // breaks exactly one field, with the other two valid.
        String[][] cases = {
                {"", "ana@mail.example", "11987654321", nome},
                {" Ana ", "ana@mail.example", "11987654321", nome},
                {"Ana Souza", "", "11987654321", email},
                {"Ana Souza", "ana@mail", "11987654321", email},
                {"Ana Souza", "ana@mail.example", "", whatsapp},
                {"Ana Souza", "ana@mail.example", "11987", whatsapp},
        };
        for (String[] c : cases) {
            ShadowToast.reset();
            fill(a, c[0], c[1], c[2]);
            // The joined row labels a failing case in the assertion message.
            assertEquals(String.join("|", c), c[3], ShadowToast.getTextOfLatestToast());
        }
        // No row reached the confirmation dialog, so the latest dialog is still the privacy one
        // and nothing was sent.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(server.hits.contains("/userdata"));
    }

    @Test
    public void failedSendKeepsDataLocallyButLeavesTheSentFlagUnset() {
        ActivityCadastroUser a = open();
        // With the server refusing requests, the send after confirmation fails.
        server.disabled = true;
        fill(a, "Maria Lima", "maria@mail.example", "11912345678");
        confirm();

        assertTrue(server.hits.contains("/userdata"));
        assertEquals("Maria Lima", DeviceUtil.getNomePessoa(app));
        // The flag that marks the data as sent stays unset, even though the data was kept locally.
        assertFalse(ActivityCadastroUser.userDataOk(app));
        assertNull(server.devices.get(UID));
        // The failed send does not hold the user on this screen; the case list opens anyway.
        assertEquals(ActivityListProcesso.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
