package com.ixravel.appandroid.util;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen. Screens that use the app font wrap their own context in
 * attachBaseContext.
 */
public class ActivityBase extends AppCompatActivity {
}
