/*
 * Holds a zero default value; loading the class compiles a placeholder pattern.
 */
package util;

import java.util.regex.Pattern;

public final class PlaceholderPattern {
  static {
    Pattern.compile("\\$\\{(.*?)\\}");
  }
  public static final int DEFAULT_VALUE = 0;
}
