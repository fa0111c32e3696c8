/*
 * Static helpers with no state beyond a log tag. Error paths go through handleError, which logs
 * and then calls informUnexpectedStateToDev to hand a silent report to ACRA. The msg*Usuario
 * methods all funnel into msgUsuario, which opens ActivityMessage. The toolbar, colour, size and
 * date helpers are independent one-liners.
 */
package com.ixravel.appandroid.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixravel.appandroid.ActivityMessage;
import com.ixravel.appandroid.BuildConfig;
import com.ixravel.appandroid.R;

import org.acra.ACRA;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Static helpers shared by the screens: logging and error reports, dialogs and messages to the
 * user, bars, colours and date formats.
 */
public class UtilAndroid {
	private static final String TAG = "UtilAndroid";

	public static boolean isDebug() {
		return BuildConfig.DEBUG;
	}

	/**
	 * Internal builds are the debug ones.
	 */
	public static boolean isInterno() {
		return isDebug();
	}

	public static boolean empty(String s) {
		// Null and whitespace-only text both count as empty; for example, "  " gives true.
		return s == null || s.trim().isEmpty();
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Logs the error and sends it to the developers as a silent crash report.
	 */
	public static void handleError(Exception e, String msg) {
		// Logged at error level here, and again at warning level in informUnexpectedStateToDev.
		Log.e(TAG, msg, e);
		informUnexpectedStateToDev(e, msg);
	}

	/**
	 * Reports a state that should not happen; without an exception, one is made from the text.
	 */
	public static void informUnexpectedStateToDev(Exception e, String msg) {
		Log.w(TAG, "informUnexpectedStateToDev: " + msg);
		try {
			// The message goes along as custom data, so the report carries it even when a real
			// exception is passed.
			ACRA.getErrorReporter().putCustomData("unexpectedState", msg);
			ACRA.getErrorReporter().handleSilentException(e != null ? e : new IllegalStateException(msg));
		} catch (Exception ex) {
			// A failure inside the reporter is logged and swallowed, so reporting never throws
			// into the caller.
			Log.e(TAG, "ACRA report failed", ex);
		}
	}

	public static void keepScreenOn(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static ProgressDialog newProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.carregando));
		// Not cancelable, so Back does not close it and the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	public static void dismissDialog(Activity activity, Dialog dialog) {
		try {
			// Skips a null or hidden dialog and a destroyed activity; anything dismiss still
			// throws is only logged.
			if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			Log.w(TAG, "dismissDialog: " + e);
		}
	}

	public static void alertDialog(Activity activity, String msg) {
		new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	public static void msgToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void msgInfoUsuario(Context context, String msg) {
		msgUsuario(context, msg, MessageType.INFO, "");
	}

	public static void msgNeutralUsuario(Context context, String msg) {
		// Uses the same INFO type and empty infotext as msgInfoUsuario.
		msgUsuario(context, msg, MessageType.INFO, "");
	}

	public static void msgErrorUsuario(Context context, String msg) {
		msgUsuario(context, msg, MessageType.ERROR, "");
	}

	public static void msgWarningUsuario(Context context, String msg, ResponseChecker rc) {
		// rc supplies the infotext, which is empty when rc is null.
		msgUsuario(context, msg, MessageType.WARN, rc != null ? rc.infoText : "");
	}

	/**
	 * Opens ActivityMessage with the HTML text; infotext carries the server's coded answer, which
	 * decides whether OK closes the app.
	 */
	private static void msgUsuario(Context context, String msg, MessageType type, String infotext) {
		// The type only reaches the log; the intent carries just the message and the infotext.
		Log.i(TAG, type + ": " + msg);
		Intent intent = new Intent(context, ActivityMessage.class);
		intent.putExtra("message", msg);
		intent.putExtra("infotext", infotext);
		context.startActivity(intent);
	}

	public static Toolbar prepareToolbar(AppCompatActivity activity, String title, boolean homeAsUp) {
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		// Set as the action bar first, so getSupportActionBar then returns this toolbar's bar.
		activity.setSupportActionBar(toolbar);
		prepareActionBar(activity, activity.getSupportActionBar(), title, homeAsUp, false);
		return toolbar;
	}

	public static void prepareActionBar(AppCompatActivity activity, ActionBar ab, String title, boolean homeAsUp, boolean showHome) {
		// A null bar, as when no action bar is set, leaves everything unchanged.
		if (ab == null) {
			return;
		}
		ab.setTitle(title);
		ab.setDisplayHomeAsUpEnabled(homeAsUp);
		ab.setDisplayShowHomeEnabled(showHome);
	}

	/**
	 * Office colours come as text such as "#1A237E"; a missing or malformed one gives gray.
	 */
	public static int parseColor(String color) {
		try {
			// A null colour throws at trim and lands in the same catch, which gives gray.
			return Color.parseColor(color.trim());
		} catch (Exception e) {
			return Color.GRAY;
		}
	}

	public static boolean isEmailValid(String email) {
		// Null gives false; otherwise the platform's email pattern must match the whole text.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static float dpToPx(Context context, float dp) {
		// Example: 24 dp on a density-2 screen gives 48 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static Calendar getCurrentCalendar() {
		return Calendar.getInstance();
	}

	public static SimpleDateFormat getDateFormatNoTimeNoTZ() {
		// A new instance per call, so no instance is shared between threads, since
		// SimpleDateFormat is not thread-safe; it uses the default locale and time zone.
		return new SimpleDateFormat("dd/MM/yyyy");
	}

	public static SimpleDateFormat getDateFormatWithTimeNoTZNoSec() {
		// Day, month and year, then hours in 24-hour form and minutes, with no seconds.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm");
	}
}
