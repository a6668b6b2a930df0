package unnamed;

/**
 * Kept so call sites stay unchanged while nothing is written.
 */
public class NetworkLogger {

	// Intentionally a no-op: nothing is logged.
	public static void log(String tag, String message) {
	}
}
