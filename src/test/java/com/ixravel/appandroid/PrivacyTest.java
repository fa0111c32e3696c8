/*
 * Tests for the privacy policy dialog that the registration screens show until it is accepted.
 * Acceptance is a boolean in the default shared preferences under Privacy.PREF_PRIVACY_ACCEPTED.
 * Accepting stores it and keeps the screen open, Cancel finishes the screen without storing it,
 * and the drawer item shows the policy again with only OK. tap idles the main looper after each
 * button press so the dialog's listener has run before the assertions.
 */
package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.ixravel.appandroid.util.Privacy;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import officeserver.Host;

/** The privacy policy the registration screens show until it is accepted. */
public class PrivacyTest extends AppTest {

    /** Taps a dialog button; the dialog hands the click to its listener through the main looper. */
    private static void tap(AlertDialog dialog, int button) {
        // Without idling the looper, the listener would not have run when the caller checks the
        // result.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean accepted() {
        // Reads false when the preference was never written.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Privacy.PREF_PRIVACY_ACCEPTED, false);
    }

    @Test
    public void policyShownUntilAcceptedThenOnlyOkFromDrawer() {
        ActivityCadastroUser user = Host.launch(ActivityCadastroUser.class, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.privacy_title), shadowOf(dialog).getTitle().toString());
        // The dialog is not cancelable, so it cannot be dismissed without choosing a button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Aceitar", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(accepted());
        assertFalse(dialog.isShowing());
        assertFalse(user.isFinishing());

        // Accepted once: the next registration screen does not ask again.
        ShadowDialog.reset();
        Host.launch(ActivityCadastro.class, new Intent().putExtra("noback", true));
        assertNull(ShadowDialog.getLatestDialog());

        // The drawer's policy item shows it again, with OK only.
        NavigationView nav = user.findViewById(R.id.nav_view);
        // The drawer handler is called directly with the policy's menu item, as a tap on it would.
        user.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_privacy));
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals("OK", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // When the policy is shown from the drawer, the negative button is hidden.
        assertEquals(View.GONE, again.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        tap(again, DialogInterface.BUTTON_POSITIVE);
        assertFalse(again.isShowing());
        assertFalse(user.isFinishing());
        assertTrue(accepted());
    }

    @Test
    public void cancelLeavesTheScreenWithoutStoringAcceptance() {
        ActivityCadastro cadastro = Host.launch(ActivityCadastro.class, new Intent().putExtra("noback", true));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancelar", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Cancel finishes the registration screen and leaves the preference unset.
        tap(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cadastro.isFinishing());
        assertFalse(accepted());
    }
}
