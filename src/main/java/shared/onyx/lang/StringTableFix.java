package shared.onyx.lang;

/**
 * Character rules for texts the user types, e.g. track names.
 */
public class StringTableFix {
	/** Letters of any script (umlauts, accents) are allowed even outside plain ASCII. */
	public static boolean isAllowedChar(char c) {
		// Digits, spaces and punctuation are not letters, so they are refused.
		return Character.isLetter(c);
	}
}
