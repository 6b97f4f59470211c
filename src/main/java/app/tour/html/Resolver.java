/*
 * Answers a template key with text, or null when the key is unknown. ChainedResolver then tries
 * the next resolver, and Template substitutes an empty string.
 */
package app.tour.html;

public interface Resolver {

  public String resolve(String key);

}
