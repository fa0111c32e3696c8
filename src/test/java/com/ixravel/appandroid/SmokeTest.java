package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's wiring: the app starts under Robolectric with its resources and the merged manifest. */
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test
  public void appStartsWithResourcesAndMergedManifest() {
    Application app = RuntimeEnvironment.getApplication();
    assertEquals("com.ixravel.appandroid", app.getPackageName());
    assertNotNull(app.getString(R.string.default_notification_channel_id));
    // Firebase's init provider comes from the library manifests merged by scripts/build_res.py
    assertNotNull(app.getPackageManager().resolveContentProvider("com.ixravel.appandroid.firebaseinitprovider", 0));
  }
}
