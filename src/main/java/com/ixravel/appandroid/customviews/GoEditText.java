/*
 * An edit text that runs each added GoEditTextListener, in the order they were added, after a
 * paste menu action.
 */
package com.ixravel.appandroid.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

/**
 * An EditText that tells its listeners after text was pasted into it.
 */
public class GoEditText extends AppCompatEditText {
	private final ArrayList<GoEditTextListener> listeners = new ArrayList<>();

	public GoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addListener(GoEditTextListener listener) {
		listeners.add(listener);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The super call runs first, so listeners see the pasted text; they run even if the action
		// was not consumed, and the super call's result is returned.
		boolean consumed = super.onTextContextMenuItem(id);
		if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
			for (GoEditTextListener listener : listeners) {
				listener.onUpdate();
			}
		}
		return consumed;
	}
}
