package util;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Plain-Java helpers of the model: emptiness, the date text format, accent folding and console
 * logging.
 */
public final class Utils {
	public static boolean debug = false;

	public static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * The text form of every model date, day first. A new instance each call, since
	 * SimpleDateFormat is not thread-safe.
	 */
	public static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("dd/MM/yyyy");
	}

	public static Calendar calendar() {
		return Calendar.getInstance();
	}

	/**
	 * Drops accents and other combining marks: "Réu" gives "Reu".
	 */
	public static String normalize(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	public static void print(String msg) {
		if (debug) {
			System.out.println(msg);
		}
	}

	public static void warn(String msg) {
		System.out.println(msg);
	}

	public static void logError(String msg, Exception e) {
		System.err.println(msg + ": " + e);
	}
}
