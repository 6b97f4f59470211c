/*
 * Declares text conversions: translation, normalisation and one-argument formatting.
 */
package app.ui2;

public interface TextResolver {
   String translate(String text);

   String normalize(String text);

   String format(String text, String argument);
}
