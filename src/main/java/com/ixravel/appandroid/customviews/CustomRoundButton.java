/*
 * A button whose background is a rounded left-to-right gradient made from two colour strings,
 * built anew on each setGradientBackground call.
 */
package com.ixravel.appandroid.customviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.ixravel.appandroid.util.UtilAndroid;

/**
 * A button with rounded ends, filled with a left-to-right gradient of the office's colours.
 */
public class CustomRoundButton extends AppCompatButton {

	public CustomRoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGradientBackground(String color1, String color2) {
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[]{UtilAndroid.parseColor(color1), UtilAndroid.parseColor(color2)});
		// 24 dp is 48 pixels on a density-2 screen; malformed colour text becomes gray through
		// parseColor.
		gd.setCornerRadius(UtilAndroid.dpToPx(getContext(), 24f));
		setBackground(gd);
	}
}
