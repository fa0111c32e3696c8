/*
 * Callback that GoEditText runs, with no arguments, after each paste.
 */
package com.ixravel.appandroid.customviews;

public interface GoEditTextListener {
	void onUpdate();
}
