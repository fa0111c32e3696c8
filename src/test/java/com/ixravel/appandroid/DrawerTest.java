/*
 * Opens the main screen with a registered user, one held case and three unread messages, then
 * drives its navigation drawer. select runs a menu item's action and returns the intent it
 * started. openMainScreen drains the intents started during launch first, so that each select sees
 * only its own. The tests check what the drawer shows, the unread badge both in the menu and on
 * the toggle icon, and the link, mail, screen or dialog that each item opens.
 */
package com.ixravel.appandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.widget.TextView;


import com.google.android.material.navigation.NavigationView;
import com.ixravel.appandroid.data.DataManagerMsgOffice;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import officeserver.Host;

/** The drawer of the main screen. */
public class DrawerTest extends AppTest {

    private ActivityListProcesso openMainScreen() {
        registeredUser();
        holdsCases(101);
        // No message cache exists yet, so all three server messages count as unread.
        DataManagerMsgOffice.loadMessageOfficeListOrCache(app); // as the splash does: 3 unread
        ActivityListProcesso activity = Host.launch(ActivityListProcesso.class, new Intent());
        // Pops every intent started during setup, so the first select returns only its own.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return activity;
    }

    private Intent select(ActivityListProcesso activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Lets any work started by the item finish before the intent is read.
        Host.runTasks();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void drawerShowsTheOfficesChannelsUnreadCountAndVersionAndEachItemOpensItsTarget() {
        ActivityListProcesso activity = openMainScreen();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder visible = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) visible.append(menu.getItem(i).getTitle()).append(';');
        }
        // Only visible items are listed, in menu order, each followed by ';'; the version item
        // comes last.
        assertEquals("Novo processo;Mensagens;WhatsApp;E-mail;Site do escritório;Facebook;Instagram;Localização;"
                + "Política de privacidade;Versão 1.16.2.0;", visible.toString());
        assertEquals("3", ((TextView) menu.findItem(R.id.nav_messages).getActionView()).getText().toString());
        // Draws the toggle's arrow drawable onto a 96x96 bitmap and checks that the first text
        // drawn is the unread count, 3.
        Canvas canvas = new Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        Drawable toggle = activity.badgeToggle.getDrawerArrowDrawable();
        toggle.setBounds(0, 0, 96, 96);
        toggle.draw(canvas);
        assertEquals("3", shadowOf(canvas).getDrawnTextEvent(0).text);

        Map<Integer, String> links = new LinkedHashMap<>();
        // Each of these items must start an ACTION_VIEW with exactly this data string; the
        // WhatsApp number carries the prefix 55.
        links.put(R.id.nav_whatsapp, "whatsapp://send?phone=5511987654321&text=Olá!%20Necessito%20que%20entrem%20em%20contato.%20Aguardo%20retorno!");
        links.put(R.id.nav_website, "https://www.silvasouza.example");
        links.put(R.id.nav_instagram, "https://www.instagram.com/" + server.office.instagram);
        links.put(R.id.nav_facebook, "https://www.facebook.com/" + server.office.facebook);
        links.put(R.id.nav_location, "geo:0,0?q=Av. Paulista, 1000 - Sao Paulo - SP");
        for (Map.Entry<Integer, String> link : links.entrySet()) {
            Intent view = select(activity, link.getKey());
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link.getValue(), view.getDataString());
        }
        // The e-mail item starts a chooser, and the send intent travels inside it as EXTRA_INTENT.
        Intent mail = select(activity, R.id.nav_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contato@silvasouza.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(ActivityListMessageOffice.class.getName(), select(activity, R.id.nav_messages).getComponent().getClassName());
        assertEquals(ActivityCadastro.class.getName(), select(activity, R.id.nav_cadastro).getComponent().getClassName());
        select(activity, R.id.nav_privacy);
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        // The privacy item starts no screen; it opens a dialog titled with the privacy string.
        assertEquals(activity.getString(R.string.privacy_title), shadowOf(privacy).getTitle().toString());
    }

    @Test
    public void withoutAnAppForALinkTheUserIsToldAndWithFacebooksAppItsOwnLinkIsUsed() {
        ActivityListProcesso activity = openMainScreen();
        shadowOf(app).checkActivities(true); // nothing installed handles whatsapp: links
        Intent told = select(activity, R.id.nav_whatsapp);
        // When no installed app can open the link, the user is sent to ActivityMessage with the
        // app_nao_encontrada text.
        assertEquals(ActivityMessage.class.getName(), told.getComponent().getClassName());
        assertEquals(activity.getString(R.string.app_nao_encontrada), told.getStringExtra("message"));

        shadowOf(app).checkActivities(false);
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/" + server.office.facebook,
                select(activity, R.id.nav_facebook).getDataString());
    }
}
