/*
 * Replaces the drawer toggle's arrow drawable with a subclass that draws a filled red circle with
 * white, bold, centred text over the usual icon. setBadgeText stores the text in that drawable and
 * asks it to redraw. draw paints the normal icon first and skips the badge while the text is
 * empty.
 */
package com.ixravel.appandroid.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer toggle whose icon shows a red badge with a short text, such as the unread count.
 */
public class BadgeDrawerToggle extends ActionBarDrawerToggle {
	private final BadgeDrawable badgeDrawable;

	public BadgeDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
							 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
		// Uses the toolbar's context when a toolbar is given, and the activity otherwise.
		badgeDrawable = new BadgeDrawable(toolbar != null ? toolbar.getContext() : activity);
		setDrawerArrowDrawable(badgeDrawable);
	}

	/**
	 * An empty text hides the badge.
	 */
	public void setBadgeText(String text) {
		badgeDrawable.text = text == null ? "" : text;
		// invalidateSelf makes the drawable redraw with the new text.
		badgeDrawable.invalidateSelf();
	}

	private static class BadgeDrawable extends DrawerArrowDrawable {
		private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private String text = "";

		BadgeDrawable(Context context) {
			super(context);
			backgroundPaint.setColor(Color.RED);
			textPaint.setColor(Color.WHITE);
			textPaint.setFakeBoldText(true);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if (text.isEmpty()) {
				return;
			}
			Rect bounds = getBounds();
			// For bounds 24 pixels wide, the radius is 6 and the circle is centred 6 pixels in
			// from the top-right corner. The text size is 8.4, with its baseline 3 pixels below
			// the centre.
			float radius = bounds.width() / 4f;
			float x = bounds.right - radius;
			float y = bounds.top + radius;
			canvas.drawCircle(x, y, radius, backgroundPaint);
			textPaint.setTextSize(radius * 1.4f);
			canvas.drawText(text, x, y + radius / 2f, textPaint);
		}
	}
}
