/*
 * Reduces place names to a rough phonetic form so that spelling variants compare equal, and scores
 * how alike two names are. normalize lowercases the text, turns separators into spaces, folds
 * accents and collapses letter groups and doubled letters in a fixed order. similarity strips
 * spaces, normalizes both names and measures how much of them a shared prefix and suffix cover.
 */
package app.util;

/**
 * Utils to normalize place names and searched text.
 */
public class TextNormalizer {

	private static String stripSpaces(String source) {

		if (source != null) {
			return replaceSeparators(source).replaceAll(" ", "");
		} else {
			return source;
		}
	}

	private static String replaceSeparators(String s) {
		if (s != null) {
			return s.replace('-', ' ').replace('.', ' ').replace('/', ' ')
					.replace('\'', ' ');
		} else {
			return s;
		}
	}

	public static String normalize(String foo) {

		if (foo != null && foo.length() > 0) {
			// Order matters, because each step sees the previous output: "Dorf" becomes "dorf",
			// then 'd' turns into 't', which gives "torf".
			foo = replaceSeparators(foo.toLowerCase()).replaceAll("`", "")
					.replaceAll("'", "").replaceAll("hütte", "alm")
					.replace("gasthof", "gasthaus").replace("wirtshaus", "gasthaus")
					.replace("restaurant", "gasthaus").replace('à', 'a').
					replace('á', 'a').replace('é', 'e').replace('ó', 'o')
					.replace('ú', 'u').replace('č', 'c').replace('ç', 'c')
					.replace('ś', 's').replace('ż', 'z').replace('ñ', 'n')
					.replaceAll("sankt ", "st ").replaceAll("saint ", "st ")
					.replaceAll("st. ", "st ").replaceAll("äu", "eu")
					.replaceAll("oi", "eu").replaceAll("oy", "eu")
					.replace('ž', 'z').replaceAll("zz", "z")
					.replaceAll("z", "ts").replace('d', 't').replace("dt", "t")
					.replaceAll("th", "t").replaceAll("tt", "t").replaceAll("nn", "n")
					.replace('š', 's').replace('ß', 's').replaceAll("sch", "s")
					.replaceAll("sh", "s").replaceAll("ss", "s")
					.replaceAll("ah", "a")
					.replaceAll("aa", "a").replaceAll("rh", "r").replaceAll("rr", "r")
					.replaceAll("el", "l").replaceAll("ll", "l").replaceAll("öh", "ö")
					.replace('v', 'f').replaceAll("ph", "f").replaceAll("ff", "f")
					.replaceAll("gh", "g").replaceAll("gg", "g").replace('g', 'k')
					.replaceAll("ck", "k").replaceAll("kk", "k")
					.replaceAll("mm", "m").replaceAll("bb", "b").replace('b', 'p')
					.replaceAll("pp", "p")
					.replaceAll("ei", "ai").replaceAll("ieh", "i").replaceAll("ie", "i")
					.replaceAll("ih", "i").replace('y', 'i').replaceAll("ii", "i")
					.replaceAll("eh", "e").replaceAll("ee", "e").replaceAll("uh", "u")
					.replaceAll("ou", "u").replaceAll("uu", "u").replaceAll("üh", "ü")
					// French
					.replaceAll("eau", "o").replaceAll("oh", "o").replaceAll("oo", "o")
					.replaceAll("x", "ks").replaceAll("ff", "f").replaceAll("qu", "q")
					.replaceAll("wh", "w");

			// strip after last opening parenthesis if at end as eg. "(Globus)"
			int lastParenthesis = foo.lastIndexOf('(');

			// Drops a trailing part in parentheses, so a normalized "alm (ost)" returns "alm"; a
			// '(' at index 0 or a ')' that is not the last character leaves the text unchanged.
			if (lastParenthesis > 0 && foo.indexOf(')', lastParenthesis) == foo.length()-1) {
				return foo.substring(0, lastParenthesis).trim();
			}
		}
		return foo;
	}

	/**
	 * Return nr 0-1 > 0 if strings are similar in some form of begin and end of
	 * string (mainly used on town names). Optimized for small strings. Must not
	 * used on texts. Insignificant whitespace and case ignored.
	 */
	public static double similarity(String a, String b) {

		if (a == null || b == null) {

			// Two nulls score 1, and a single null scores 0.
			return a != b ? 0 : 1;
		}

		// Text starting with "{o" never counts as similar to anything.
		if (a.startsWith(("{o")) || b.startsWith("{o")) {
			return 0;
		}

		a = stripSpaces(a);
		b = stripSpaces(b);
		a = normalize(a);
		b = normalize(b);

		// Removes the token "kastaus" from both names so that it adds nothing to the shared prefix
		// or suffix.
		a = a.replaceAll("kastaus", "");
		b = b.replaceAll("kastaus", "");

		int ai = 0;
		int af = a.length() - 1;
		int bf = b.length() - 1;

		// length of the common prefix
		while (ai < a.length() && ai < b.length() && a.charAt(ai) == b.charAt(ai))
			ai++;

		// walk back over the common suffix
		while (ai <= af && ai <= bf && a.charAt(af) == b.charAt(bf)) {
			af--;
			bf--;
		}

		// ai now holds prefix plus suffix length: for "abxcd" and "abycd" the prefix is 2 and the
		// suffix is 2, so ai is 4.
		ai = ai + a.length() - 1 - af;

		double scale = Math.max(a.length(), b.length());

		// Equals ai divided by the longer length, so the example scores 4/5 = 0.8, and identical
		// strings score 1.
		return 1 - (scale - ai) / scale;

	}
}
