/*
 * Base activity that builds and runs the side navigation drawer for the screens that extend it. A
 * subclass calls setNav once its layout contains drawer_layout and nav_view. setNav sets up the
 * toolbar toggle, loads the header banner, and turns on the contact entries whose office-info
 * fields are non-empty. It then fills in the version title and the unread-message badges. Taps
 * come back through onNavigationItemSelected, which reads the same cached office info to build an
 * intent for each entry. Back presses close an open drawer before leaving the screen.
 */
package com.ixravel.appandroid.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixravel.appandroid.ActivityCadastroUser;
import com.ixravel.appandroid.ActivityListMessageOffice;
import com.ixravel.appandroid.ActivityListProcesso;
import com.ixravel.appandroid.R;
import com.ixravel.appandroid.customviews.BadgeDrawerToggle;
import com.ixravel.appandroid.data.DataManagerMsgOffice;
import com.ixravel.appandroid.data.DataManagerOffice;
import com.ixravel.appandroid.data.ImageOfficeInfo;
import com.ixravel.model.app.OfficeInfo;
import com.google.android.material.navigation.NavigationView;
import com.nostra13.universalimageloader.core.ImageLoader;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ActivityBaseNav extends ActivityBase implements NavigationView.OnNavigationItemSelectedListener {
	private static final String TAG="ActivityBaseNav";
    /**
     * Created in setNav and null before then; updateCountMessages writes the unread count onto it.
     */
    public BadgeDrawerToggle badgeToggle;
    /**
     * Action view of the messages menu item, looked up in setNav; it shows the unread count beside
     * the entry.
     */
    private TextView navMessages;

    /**
     * Any ActivityNotFoundException raised when no app can open the URI is not caught here; it
     * reaches the catch in onNavigationItemSelected.
     */
    private void actionViewUri(String uri){
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(browse);
	}

    /**
     * Shows an empty string for zero so no badge appears: 3 unread gives "3" on the menu entry,
     * the drawer toggle and the launcher icon, while 0 gives "" and a launcher count of 0.
     * ActivityCadastroUser never queries and always shows 0. This must run after setNav, because
     * it dereferences navMessages and badgeToggle.
     */
    private void updateCountMessages(){
    	String remessages="";
    	int unreadMessages=0;
    	if (!(this instanceof ActivityCadastroUser))
			unreadMessages = DataManagerMsgOffice.getUnreadMessages(this);
    	if (unreadMessages>0){
    		remessages=String.valueOf(unreadMessages);
		}
    	ShortcutBadger.applyCount(this,unreadMessages);
		navMessages.setText(remessages);
		badgeToggle.setBadgeText(remessages);
	}

	@Override
	public void onBackPressed() {
    	UtilAndroid.logDebug("onbackpresend", "onbackpressed");
		// Layouts without a drawer fall through to the default back behaviour.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Refreshes office info from the cache before any case below reads getOI().
		DataManagerOffice.tryLoadFromCache(this);
		try {
			// Handle navigation view item clicks here.
			switch (item.getItemId()) {
				// setNav shows this entry only in ActivityListProcesso, so the check below matches
				// its visibility; in any other activity the tap does nothing.
				case R.id.nav_cadastro:
					if (this instanceof ActivityListProcesso){
						ActivityListProcesso p=(ActivityListProcesso)this;
						p.onClickNew(null);
					}
					break;
				case R.id.nav_messages:
					Intent iMess = new Intent(this, ActivityListMessageOffice.class);
					startActivity(iMess);
					break;
				case R.id.nav_whatsapp: {
					Intent wpS = new Intent(Intent.ACTION_VIEW);
					// Opens a chat with the office's number and a fixed, already URL-encoded
					// greeting; if no app handles the whatsapp scheme, the catch below shows a
					// message instead.
					wpS.setData(Uri.parse("whatsapp://send?phone=" + DataManagerOffice.getOI().whatsapp + "&text=" + "Olá!%20Necessito%20que%20entrem%20em%20contato.%20Aguardo%20retorno!"));
					startActivity(wpS);
				} break;
				case R.id.nav_email: {
					Intent email = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type limits the chooser to mail-capable apps; subject and
					// body start empty.
					email.setType("message/rfc822");
					email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{DataManagerOffice.getOI().email});
					email.putExtra(android.content.Intent.EXTRA_SUBJECT,"");
					email.putExtra(android.content.Intent.EXTRA_TEXT, "");
					startActivity(Intent.createChooser(email, "Enviar e-mail usando:"));
				} break;
				case R.id.nav_twitter:
					// The twitter and instagram fields hold handles appended to a profile URL,
					// while youtube, website and linkedin are opened as stored.
					actionViewUri("https://twitter.com/" + DataManagerOffice.getOI().twitter);
					break;
				case R.id.nav_youtube:
					actionViewUri(DataManagerOffice.getOI().youtube);
					break;
				case R.id.nav_website:
					actionViewUri(DataManagerOffice.getOI().website);
					break;
				case R.id.nav_instagram:
					actionViewUri("https://www.instagram.com/" + DataManagerOffice.getOI().instagram);
					break;
				case R.id.nav_linkedin:
					actionViewUri(DataManagerOffice.getOI().linkedin);
					break;
				case R.id.nav_location:
					// The value is trimmed first so leading spaces cannot defeat the prefix test:
					// "Av. Central 100" becomes "geo:0,0?q=Av. Central 100", and a value already
					// starting with the prefix is used unchanged.
					String location=DataManagerOffice.getOI().location.trim();
					actionViewUri((!location.startsWith("geo:0,0?q=") ? "geo:0,0?q="+location : location));
					break;
				case R.id.nav_privacy:
					Privacy.show(this);
					break;
				case R.id.nav_facebook:
					String facebookLink="https://www.facebook.com/"+DataManagerOffice.getOI().facebook;
					Intent browse=null;
					try {
						// getPackageInfo throws when the Facebook app is absent; the catch leaves
						// browse null, so the plain web link below is used.
						this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
						browse = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href="+facebookLink));
					} catch (Exception e) {
						// Facebook app not installed: open the link in the browser instead
					}
					if (browse==null) {
				        browse = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookLink));
					}
					startActivity(browse);
					break;
			}
		} catch (ActivityNotFoundException e){
			// Reached by any case whose intent has no handling app; execution continues and the
			// drawer is still closed.
			UtilAndroid.msgNeutralUsuario(this,getString(R.string.app_nao_encontrada));
		}
		// Runs after every selection, including failed ones; returning true marks the item as
		// handled.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
	
	/**
	 * Must be called after the content view is set. The messages entry is hidden in
	 * ActivityCadastroUser, matching updateCountMessages, which skips the unread query there.
	 */
	public void setNav(){
    	Toolbar toolbar = UtilAndroid.prepareToolbar(this, getOfficeNameTitle(), true);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		final NavigationView navigationView = findViewById(R.id.nav_view);

		Menu menu = navigationView.getMenu();
		// The cast assumes the messages item's action view is a TextView.
		navMessages =  (TextView) menu.findItem(R.id.nav_messages).getActionView();
		if (this instanceof ActivityCadastroUser){
			menu.findItem(R.id.nav_messages).setVisible(false);
		} else {
			menu.findItem(R.id.nav_messages).setVisible(true);
		}

		// The toggle is registered as a drawer listener so it follows open and close events;
		// syncState aligns the toolbar icon with the drawer's current state.
		badgeToggle = new BadgeDrawerToggle(this,drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		// register the toggle as a drawer listener
		drawer.addDrawerListener(badgeToggle);
		badgeToggle.syncState();

		navigationView.setNavigationItemSelectedListener(this);
		
		menu.findItem(R.id.nav_cadastro).setVisible(this instanceof ActivityListProcesso);

		DataManagerOffice.tryLoadFromCache(this);
		// When nothing is cached this is null and every contact entry keeps its state from the
		// menu resource. The code below only ever turns entries on, never off.
		OfficeInfo oi = DataManagerOffice.getOInullable();
		if (oi != null) {
			//imagem do topo do navigation drawer:
			String bannerChk = ImageOfficeInfo.getUrlImageBanner(this);
			// An empty banner URL is logged and leaves the header image untouched.
			if (!UtilAndroid.empty(bannerChk)) {
				ImageLoader il = ImageLoader.getInstance();
				View navHeader = navigationView.getHeaderView(0);
				if (navHeader != null) {
					ImageView ivnh = navHeader.findViewById(R.id.imageViewNavHeader);
					if (ivnh != null) {
						il.displayImage(bannerChk, ivnh);

					} else {
						Log.w(TAG, "imageViewNavHeader null");
					}
				} else {
					Log.w(TAG, "navHeader null");
				}
			} else {
				Log.e(TAG, "ERROR bannerChk empty");
			}

			String titleMenuWebsite=oi.website;

			MenuItem mi_site= menu.findItem(R.id.nav_website);
			if ( !UtilAndroid.empty(titleMenuWebsite)) {
				mi_site.setVisible(true);
			}

			String menuWhatsapp=oi.whatsapp;
			MenuItem mi_WhatsApp = menu.findItem(R.id.nav_whatsapp);
			if (!UtilAndroid.empty(menuWhatsapp)){
				mi_WhatsApp.setVisible(true);
			}

			MenuItem mi_facebook=menu.findItem(R.id.nav_facebook);
			if (!UtilAndroid.empty(oi.facebook)) {
				mi_facebook.setVisible(true);
			}

			MenuItem mi_email=menu.findItem(R.id.nav_email);
			if (!UtilAndroid.empty(oi.email)) {
				mi_email.setVisible(true);
			}

			MenuItem mi_twitter=menu.findItem(R.id.nav_twitter);
			if (!UtilAndroid.empty(oi.twitter)) {
				mi_twitter.setVisible(true);
			}

			MenuItem mi_instagram=menu.findItem(R.id.nav_instagram);
			if (!UtilAndroid.empty(oi.instagram)) {
				mi_instagram.setVisible(true);
			}

			MenuItem mi_youtube=menu.findItem(R.id.nav_youtube);
			if (!UtilAndroid.empty(oi.youtube)) {
				mi_youtube.setVisible(true);
			}

			MenuItem mi_linkedin=menu.findItem(R.id.nav_linkedin);
			if (!UtilAndroid.empty(oi.linkedin)) {
				mi_linkedin.setVisible(true);
			}

			MenuItem mi_location=menu.findItem(R.id.nav_location);
			if (!UtilAndroid.empty(oi.location)) {
				mi_location.setVisible(true);
			}
		}
		// Uses getVersionSimple, so a version name like "1.2.3-prod" shows as "1.2.3".
		menu.findItem(R.id.nav_version).setTitle(getString(R.string.menu_version) + " " + DeviceUtil.getVersionSimple(this));

		updateCountMessages();
    }
    
    /**
     * Uses getOI() rather than the nullable getter, so the toolbar title in setNav relies on
     * office info being available.
     */
    public String getOfficeNameTitle(){
		return DataManagerOffice.getOI().officeTitle;
	}
}
