/*
 * Fills a text template whose placeholders are '@' followed by a code letter: X, Y and Z take the
 * three integers, and K takes the key. The constructor splits the template once, and each format
 * call joins the pieces with the values, so "t/@Z/@X" with format(1,2,3) gives "t/3/1".
 */
package app.util;

public class Template {
	private char[]codes;
	private String[]parts;
	public Template(String template){
		parts = TextUtils2.splitString(template,'@', 'c');
		codes = new char[parts.length];
		for(int i = 1; i< parts.length;i++){
			// The first character of each later piece is its code; part 0 has no code and is
			// copied as it is.
			codes[i] =parts[i].charAt(0);
			parts[i] = parts[i].substring(1);
		}
	}
	public String format(int x,int y,int z){
		return formatKeyed(x, y, z,null);
	}
	public String formatKeyed(int x, int y, int z, String key) {
		StringBuffer b = new StringBuffer();
		b.append(parts[0]);
		for(int i = 1; i<parts.length;i++){
			char c = codes[i];
			if(c=='X') b.append(x);
			else if(c=='Y') b.append(y);
			else if(c=='Z') b.append(z);
			else if(c=='K' && key!=null) b.append(key);
			b.append(parts[i]);
		}
		return b.toString();
	}
	
}
