/*
 * Compares keys case-insensitively, with a prefix match counting as equal. For example,
 * comparePrefix("BERLIN", "ber") is 0, while ("AACHEN", "ber") falls back to a negative full
 * comparison.
 */
package app.location.store;

public class KeyUtil {

    public static int comparePrefix(String a, String b) {
        b = toUpperKey(b);
        if (toUpperKey(a).regionMatches(true, 0, b, 0, b.length())) {
            return 0;
        } else {
            return compare(a, b);
        }
    }

    public static int compare(String a, String b) {
        a = toUpperKey(a);
        b = toUpperKey(b);
        return a.compareTo(b);
    }

    public static String toUpperKey(String s) {
        return s.toUpperCase();
    }
}
