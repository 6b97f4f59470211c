/*
 * Names and SQL types of a two-column phoneme table, matched by index.
 */
package app.poi.scheme;

public final class PhonemeColumns {
	public static final String[] columns = {
			"ID", "Phoneme"
	};
	
	public static final String[] columnTypes = {
			"TEXT PRIMARY KEY", "TEXT" // ID
	};
}
