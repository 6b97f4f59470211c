/*
 * Static null-aware helpers: equality that treats two nulls as equal, checks that throw on
 * failure, and toString with an empty fallback.
 */
package app.util;

public final class ObjectUtils {
	public static boolean equal(Object a, Object b) {
		if (a == b) {
			return true;
		}
		if (a == null && b == null) {
			return true;
		}
		// Exactly one side is null here, because the identity test already returned true for two
		// nulls.
		if (a == null || b == null) {
			return false;
		}
		return a.equals(b);
	}

	public static void check(boolean condition, String message) {
		if (!condition) {
			throw new RuntimeException(message);
		}
	}

	public static void requireNonNull(Object obj, String message) {
		if (obj == null) {
			throw new NullPointerException(message);
		}
	}

	public static String toStringOrEmpty(Object obj) {
		return obj != null ? obj.toString() : "";
	}
}
