/*
 * Converts "#"-prefixed hex text to an int, giving 0 when the prefix is missing or the digits are
 * bad, and sets a color's alpha to full.
 */
package app.core.color;

/**
 * Utility for parsing hex color values
 */
public final class ColorUtil {
    public static int parseHex(String hex) {
        if (!hex.startsWith("#")) {
            return 0;
        } else {
            try {
                return Integer.parseUnsignedInt(hex.substring(1), 0x10);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public static int toOpaque(int color) {
        // Example: 0x12345678 becomes 0xff345678.
        return color & 0x00ffffff | 0xff000000;
    }
}
