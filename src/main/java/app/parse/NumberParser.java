package app.parse;

/**
 * Parser for floats written in a string
 * 
 */
public class NumberParser {
	private static final double[] powersOfTen= new double[128];
	static {
		for (int i = 0; i < powersOfTen.length; i++) {
			powersOfTen[i]= Math.pow(10, i);
		}
	}

	private String text;
	public int position;
	private int length;
	private char current; //current character to be parsed

	/**
	 * pos must be below s.length() or charAt throws, so an empty string always throws.
	 */
	public NumberParser (String s, int pos) {
		this.text= s;
		this.position= pos;
		this.length= s.length();
		this.current= s.charAt(pos);
	}

	/**
	 * Determines the next character in the text
	 * 
	 * @return 0, if the end of the text has been reached
	 */
	private char nextChar () {
		if (position < length) {
			position++;
		}
		if (position == length) {
			return 0;
		}
		return text.charAt(position);
	}

	/**
	 * Advances processing by one character and sets the new character
	 */
	public void advance () {
		current= nextChar();
	}

	/**
	 * Reads the next float from the text, skipping whitespace before it
	 * and separators after it
	 * 
	 * @return float read from the text
	 */
	public float readFloat () {
		skipWhitespace();
		float v= parseNumber();
		skipSeparators();
		return v;
	}

	/**
	 * Example: "-1.5e2" gives -150. Parsing stops at the first character that fits no part, and
	 * input with no digits yields 0 without error.
	 */
	public float parseNumber () {
		int f;
		float r= 0;
		// parse sign
		int sign= 1;
		if (current == '-') {
			sign= -1;
			current= nextChar();
		} else if (current == '+') {
			current= nextChar();
		}
		// parse first part of the number
		f= 0;
		while ((48 <= current) && (current <= 57)) {
			f= f * 10 + (current - 48);
			current= nextChar();
		}
		// parse float part
		if (current == '.') {
			// Each fraction digit adds digit times m as m shrinks tenfold, e.g. ".25" gives 0.2 +
			// 0.05.
			float m= .1f;
			current= nextChar();
			while ((48 <= current) && (current <= 57)) {
				r= r + m * (current - 48);
				m= m / 10;
				current= nextChar();
			}
		}
		// parse exponent
		float exp;
		if ((current == 'e') || (current == 'E')) {
			int expSign= 1;
			current= nextChar();
			if (current == '-') {
				expSign= -1;
				current= nextChar();
			} else if (current == '+') {
				current= nextChar();
			}
			// parse exponent
			int i= 0;
			while ((48 <= current) && (current <= 57)) {
				i= i * 10 + (current - 48);
				current= nextChar();
			}
			// An 'e' with no digits gives exponent 0, which means factor 1.
			exp= (float) Math.pow(10, expSign * i);
		} else {
			exp= 1;
		}
		return sign * (f + r) * exp;
	}

	/**
	 * Newline, space, tab and comma are skipped. Other whitespace such as '\r' stops the skip.
	 */
	public void skipSeparators () {
		while (position < length) {
			char c= text.charAt(position);
			if ((c == '\n') || (c == ' ') || (c == '\t') || (c == ',')) {
				advance();
			} else {
				return;
			}
		}
	}

	public void skipWhitespace () {
		while (position < length) {
			char c= text.charAt(position);
			if (Character.isWhitespace(c)) {
				advance();
			} else {
				return;
			}
		}
	}
}
