/*
 * Finds the current process name from /proc/<pid>/cmdline and keeps it, with the pid, in static
 * fields for later calls. A failed read leaves the name null, so the next call reads the file
 * again.
 */
package util;

import android.os.StrictMode;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.IOUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class ProcessUtils {
  public static String processName;
  public static int cachedPid = 0;

  public static String getMyProcessName() {
    if (processName == null) {
      int pid = cachedPid != 0 ? cachedPid : (cachedPid = android.os.Process.myPid());
      if (pid > 0) {
        processName = getCurrentProcess(pid);
      }
    }
    return processName;
  }

  private static String getCurrentProcess(int pid) {
    BufferedReader br = null;
    try {
      String file = "/proc/" + pid + "/cmdline";
      // Disk reads are permitted only while the file is opened; the previous policy is restored in
      // finally, before the read itself.
      final StrictMode.ThreadPolicy prevPolicy = StrictMode.allowThreadDiskReads();
      try {
        br = new BufferedReader(new FileReader(file));
      } finally {
        StrictMode.setThreadPolicy(prevPolicy);
      }
      // cmdline separates arguments with NUL bytes; trim strips trailing NULs but not those
      // between arguments. An empty file makes checkNotNull throw, and the IOException handler
      // does not catch that.
      String line = br.readLine();
      Preconditions.checkNotNull(line);
      return line.trim();
    } catch (IOException e) {
      return null;
    } finally {
      IOUtils.closeQuietly(br);
    }
  }
}
