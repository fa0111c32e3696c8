/*
 * Shows one office message passed as HTML in the "message" extra. Line breaks become <br>, and the
 * text is parsed with this activity as the Html.ImageGetter, then auto-linked. Each <img> gets an
 * empty placeholder drawable at once. A LoadImageTask downloads it, scales it to the text view's
 * width, fills the placeholder and sets the text again so the view lays out anew; a shared
 * progress dialog shows meanwhile. The office banner loads on its own through Universal Image
 * Loader, and MessageReadTask reports "messagecod" to the server as read, only logging the result.
 */
package com.ixravel.appandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.ixravel.appandroid.data.DataManagerMsgOffice;
import com.ixravel.appandroid.data.DataManagerOffice;
import com.ixravel.appandroid.data.ImageOfficeInfo;
import com.ixravel.appandroid.util.ActivityBase;
import com.ixravel.appandroid.util.UtilAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ActivityViewMsgOffice extends ActivityBase implements Html.ImageGetter {
	final static private String TAG = "ActivityViewMsgOffice";

	private ProgressDialog dialog	= null;
	private TextView textViewContent;
	/**
	 * Set only when the banner finishes loading; inline message images do not affect it.
	 */
	public boolean imagesReady    = false;

	private Spannable linkifyHtml(String html, int linkifyMask) {
		Spanned text;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			// The legacy mode matches the one-argument call used below API 24.
			text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, this, null);
		} else {
			text = Html.fromHtml(html, this, null);
		}
		// The anchors' URLSpans are saved before Linkify because Linkify.addLinks drops existing
		// URLSpans. They are added back afterwards, so <a href> links survive next to the
		// auto-detected ones.
		URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);
		SpannableString buffer = new SpannableString(text);
		Linkify.addLinks(buffer, linkifyMask);

		for (URLSpan span : currentSpans) {
			int end = text.getSpanEnd(span);
			int start = text.getSpanStart(span);
			buffer.setSpan(span, start, end,0);
		}
		return buffer;
	}

	@Override
	public Drawable getDrawable(String source) {
		LevelListDrawable d = new LevelListDrawable();
		// Create an empty placeholder for the image to load
		new LoadImageTask(this).execute(source, d);
		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilAndroid.prepareActionBar(this, getSupportActionBar(), DataManagerOffice.getOI().officeTitle, true, false);

		setContentView(R.layout.activity_viewmsgoffice);
	
		String message = "";
		int msgCod = 0;
		Bundle b = getIntent().getExtras();

		if (b!=null) {
			message = b.getString("message", "");
			msgCod = b.getInt("messagecod", 0);
		}

		// \r and \n are replaced one at a time, so a "\r\n" pair becomes two <br> tags, for
		// example "a\r\nb" becomes "a<br><br>b".
		String msg = message
			.replace("&nbsp;", " ")
			.replace("\r", "<br>")
			.replace("\n", "<br>");

		imagesReady = false;

		String bannerChk = ImageOfficeInfo.getUrlImageBanner(this);
		if (!UtilAndroid.empty(bannerChk)) {
			final ImageLoader imageLoader = ImageLoader.getInstance();

			ImageView imageViewBanner = findViewById(R.id.imageViewMessageOffice);

			imageLoader.displayImage(bannerChk, new ImageViewAware(imageViewBanner), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) { }
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason reason) {
					Log.e(TAG, "ERROR ImageLoader onLoadingFailed");
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					imagesReady = true;
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					Log.e(TAG, "ERROR ImageLoader onLoadingCancelled");
				}
			});

		} else {
			Log.e(TAG, "ERROR bannerChk empty");
		}
	
		textViewContent = (TextView)findViewById(R.id.textViewMessage);
		textViewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textViewContent.setClickable(true);
		// LinkMovementMethod makes the URL spans respond to taps.
		textViewContent.setMovementMethod(LinkMovementMethod.getInstance());
	
		Spanned imageSpan = linkifyHtml(msg, Linkify.ALL);
		textViewContent.setText(imageSpan);
		textViewContent.setTextColor(ContextCompat.getColor(this, R.color.grayText));
		
		// Apenas registra no Servidor que foi lida a msg
		new MessageReadTask(this, msgCod).execute();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	            // The action-bar home button goes to the declared parent activity.
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	            
	        default:
	            return super.onOptionsItemSelected(item);
		}
	}
	
	public class MessageReadTask extends AsyncTask<String, Void, Boolean> {
		private Activity context;
		private int messageCod;

		public MessageReadTask(Activity c, int code) {
			context = c;
			messageCod = code;
		}

		@Override
		public Boolean doInBackground(String... params) {
			// A failed send or an exception leaves false, which is only logged.
			Boolean ret = false;

			try {
				ret = DataManagerMsgOffice.sendReadMessage(context, messageCod);
			} catch (Exception e) {
				UtilAndroid.handleError(e, TAG + "-MessageReadTask.doInBackground");
			}

			return ret;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(Boolean ret) {
			UtilAndroid.logDebug(TAG, "MessageReadTask onPostExecute response=" + ret);
		}
	}

	/*
	 * Multi-threaded image loading
	 */
	public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
		private Activity context;
		private LevelListDrawable mDrawable;

		@Override
		public void onPreExecute() {
			// Every LoadImageTask shares the activity's single dialog, and the first task to
			// finish dismisses it.
			dialog.setMessage("Carregando...");
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

		private LoadImageTask(Activity c) {
			context = c;
			// The first image task creates the dialog; the constructor runs before onPreExecute,
			// so dialog is never null there.
			if (dialog == null) {
				dialog = new ProgressDialog(c);
			}
		}

		@Override
		public Bitmap doInBackground(Object... args) {
			if (isCancelled()) {
				return null;
			}

			String source = (String) args[0];
			mDrawable = (LevelListDrawable) args[1];

			Log.i(TAG, "doInBackground " + source);
			// try-with-resources closes the stream. decodeStream returns null for data it cannot
			// decode, which sends onPostExecute to the dismiss-only branch.
			try (InputStream is = new URL(source).openStream()) {
				return BitmapFactory.decodeStream(is);
			} catch (FileNotFoundException fnf) {
				fnf.printStackTrace();
			} catch (MalformedURLException mule) {
				mule.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Bitmap bitmap) {
			Log.i(TAG, "onPostExecute bitmap ");

			if (isCancelled()) {
				return;
			}
			if (bitmap != null) {
				try {
					// Keeps the aspect ratio at the view's width: a 400x300 bitmap in a 1080-wide
					// view gives 1080*300/400 = 810. The product is computed in int arithmetic
					// before the cast. A view width of 0 makes createScaledBitmap throw, which is
					// caught below.
					int newHeight = (int) Math.round((double) (textViewContent.getWidth()
							* bitmap.getHeight() / bitmap.getWidth()));
					Bitmap bm = Bitmap.createScaledBitmap(bitmap, textViewContent.getWidth(), newHeight, false);
					BitmapDrawable d = new BitmapDrawable(context.getResources(), bm);
					d.setGravity(Gravity.CENTER_HORIZONTAL);

					// Level 0 is the drawable's default level, so d shows at once. Setting the
					// text again makes the TextView measure the new bounds.
					mDrawable.addLevel(0, 0, d);
					mDrawable.setBounds(0, 0, textViewContent.getWidth(), bm.getHeight());
					CharSequence t = textViewContent.getText();
					textViewContent.setText(t);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

	@Override
	public void attachBaseContext(Context newBase) {
		// Wrapping the context lets ViewPump interceptors act on views this activity inflates.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

}
