/*
 * Shows the privacy policy in a dialog and records acceptance as a boolean in default shared
 * preferences. privacyCheckAndStart shows the dialog only when the policy is not yet accepted and
 * the build is not a debug build. show is also called directly, as from the navigation drawer, to
 * review the policy again.
 */
package com.ixravel.appandroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.ixravel.appandroid.R;

public class Privacy {
	public static final String PREF_PRIVACY_ACCEPTED = "PRIVACYACCEPTED";

	 /**
	  * Debug builds skip the check entirely.
	  */
	 public static void privacyCheckAndStart(final Activity context) {
		 if (!UtilAndroid.isDebug()){
		      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		      boolean PRIVACYACCEPTED = sharedPref.getBoolean(PREF_PRIVACY_ACCEPTED, false);
		      if (!PRIVACYACCEPTED) {
		    	  show(context);
		      }
		 }
	 }
    
	/**
	 * Once the policy is accepted, the dialog only offers OK. Before that, Accept stores the flag
	 * and Cancel finishes the calling activity, and the dialog cannot be cancelled, so the user
	 * must choose one of the two.
	 */
	public static void show(final Activity context){
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		final boolean PRIVACYACCEPTED = sharedPref.getBoolean(PREF_PRIVACY_ACCEPTED, false);

		String policy=context.getString(R.string.privacy_text);
		// The policy resource is parsed as HTML so its markup and links render in the message.
		SpannableString s = new SpannableString(Html.fromHtml(policy));
		
		AlertDialog.Builder diag;
		// Uses the Material light alert theme from API 21 onward and the default dialog theme
		// below that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			diag = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			diag = new AlertDialog.Builder(context);
		}
		diag.setTitle(context.getString(R.string.privacy_title));
		diag.setMessage(s);
		if (PRIVACYACCEPTED){
			diag.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else {
			diag.setPositiveButton(R.string.privacy_accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor=sharedPref.edit();
					editor.putBoolean(PREF_PRIVACY_ACCEPTED, true);
					editor.commit();
				}
			});
			diag.setNegativeButton(context.getString(R.string.privacy_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					context.finish();
				}
			});
			diag.setCancelable(false);
		}
		AlertDialog d=diag.create();
		d.show();
		((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}
}
