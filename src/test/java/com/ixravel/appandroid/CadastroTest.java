/*
 * Drives the case registration screen the way a user would: each test opens it for a registered
 * user, types or pastes digits into the number field, taps the button, and then reads the results.
 * Results are read from toasts, from the intents the screen starts, from the server's hit log and
 * device state, and from the app's case cache. Host.runTasks after each tap lets the work the tap
 * started finish before any assertion runs. The checks cover the number mask, every local refusal,
 * and the refusals that come back from the server.
 */
package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.ixravel.appandroid.data.CacheProcesso;
import com.ixravel.model.Processo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import officeserver.Host;

/** Registering a case number, ActivityCadastro. */
public class CadastroTest extends AppTest {

    /**
     * Registers the user first, so the screen can be used directly and the tests never see the
     * contact-data form.
     */
    private ActivityCadastro open() {
        registeredUser();
        ActivityCadastro a = Host.launch(ActivityCadastro.class, new Intent());
        // Drops any intents started while the screen was launching, so getNextStartedActivity sees
        // only what the test's own action starts.
        shadowOf(app).clearNextStartedActivities();
        return a;
    }

    /** Types the characters one by one into the number field, then taps the button. */
    private void typeAndSend(ActivityCadastro a, String digits) {
        // The field is cleared and then filled by appending one character at a time, so each edit
        // goes through the field as typing would, rather than arriving as a single setText.
        EditText field = a.findViewById(R.id.editTextNumero);
        field.setText("");
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
        a.findViewById(R.id.buttonCadastro).performClick();
        Host.runTasks();
    }

    private String messageShown() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails unless the next started screen is ActivityMessage, and fails with an exception if
        // nothing was started at all; its "message" extra is the text the user is shown.
        assertEquals(ActivityMessage.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("message");
    }

    @Test
    public void typedValidNumberIsMaskedSentStoredWithTheServersCodAndTheListShown() {
        ActivityCadastro a = open();
        // Twenty digits are grouped 7-2-4-1-2-4, giving 1234567-47.2023.8.26.0100; the server
        // gives the new case cod 104.
        typeAndSend(a, "12345674720238260100");

        assertEquals("1234567-47.2023.8.26.0100", ((EditText) a.findViewById(R.id.editTextNumero)).getText().toString());
        assertTrue(server.hits.contains("/new"));
        assertTrue(server.devices.get(UID).cods.contains(104));
        Processo stored = CacheProcesso.readCache(app).get(0);
        assertEquals(104, stored.getCod());
        assertEquals("1234567-47.2023.8.26.0100", stored.getNumeroProcesso().getNumeroFormatted());
        assertEquals(104, ActivityListProcesso.listProcesso.get(0).getCod());
        assertEquals(ActivityListProcesso.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pastedDigitsAreZeroPaddedToTwenty() {
        ActivityCadastro a = open();
        EditText field = a.findViewById(R.id.editTextNumero);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("proc", "104560220225150032"));
        field.requestFocus();
        // The clipboard holds 18 digits, which are left-padded with two zeros to the 20 that the
        // mask needs: 00104560220225150032 becomes 0010456-02.2022.5.15.0032.
        field.onTextContextMenuItem(android.R.id.paste);
        assertEquals("0010456-02.2022.5.15.0032", field.getText().toString());
    }

    @Test
    public void eachLocalCheckShowsItsMessageAndSendsNothing() {
        ActivityCadastro a = open();
        // Each row pairs an input with the toast it should give; both empty and all-zero count as
        // empty, and year 1800 and wrong check digits 58 are refused before anything is sent.
        String[][] cases = {
                {"", a.getString(R.string.alert_preencher_processo_vazio)},
                {"00000000000000000000", a.getString(R.string.alert_preencher_processo_vazio)},
                {"123456", a.getString(R.string.alert_preencher_processo_tamanho_invalido)},
                {"00000010018008260100", a.getString(R.string.alert_processo_ano_invalido)},
                {"10012345820218260100", a.getString(R.string.alert_processo_calculo_invalido)},
        };
        for (String[] c : cases) {
            // Without the reset, a case that showed no toast would still pass by matching the
            // previous case's toast; c[0] labels any failure with the input.
            ShadowToast.reset();
            typeAndSend(a, c[0]);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(server.hits.contains("/new"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void heldNumberIsRefusedLocallyAndServerRefusalsShowTheirMessages() {
        ActivityCadastro a = open();
        holdsCases(101);
        // The hits made by holdsCases are cleared, so the /new check below covers only the typed
        // numbers.
        server.hits.clear();
        // This is the same number as held case 101, so it is refused on the device, and the server
        // never sees it.
        typeAndSend(a, "10012345920218260100");
        assertEquals(a.getString(R.string.processo_ja_cadastrado), messageShown());
        assertFalse(server.hits.contains("/new"));

        typeAndSend(a, "08001232020248190001");
        assertEquals(a.getString(R.string.tribunal_nao_suportado_server), messageShown());

        // The server refuses a device that sends no id as INVALID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        typeAndSend(a, "12345674720238260100");
        assertEquals(a.getString(R.string.processo_invalido_retorno_server), messageShown());
        // None of the refused numbers was stored, so the cache still holds only case 101.
        assertEquals(1, CacheProcesso.readCache(app).size());
    }
}
