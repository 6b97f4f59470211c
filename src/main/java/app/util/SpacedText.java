package app.util;

public class SpacedText {

	// ###################################################################
	
	/**
	 *  Im übergebenen String sind die Worte durch Leerzeichen getrennt.
	 *  Die Methode formatPairs() hängt an den Text für jedes benachbarte Wortpaar
	 *  ein Leerzeichen und die beiden Worte ohne Trennung an.
	 */
	
	private String text;
	
	/**
	 * Splitting on one space gives empty words for double spaces, and trailing empty words are
	 * dropped.
	 */
	private String[] words;
	
	// ###################################################################
	
	public SpacedText(String aText) {
		text = aText;
		words = text.split(" ");
	}
	
	// ###################################################################
	
	public String formatPairs() {
		StringBuilder aBuilder = new StringBuilder();
		aBuilder
			.append(text)
		;
		// For n words this appends n-1 pairs. Example: "a b c" gives "a b c ab bc"; a single word
		// returns the text unchanged.
		for (int i=0; i<(words.length-1); i++) {
			aBuilder.append(" ");
			aBuilder.append(words[i]);
			aBuilder.append(words[i+1]);
		}
		return aBuilder.toString();
	}
	
	// ###################################################################
	
}
