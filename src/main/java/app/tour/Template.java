/*
 * Expands a text by running it through TextUtils2.expandBetween twice, first with '@' delimiters
 * and then with '$', and answering each key through the given Resolver. A key the resolver does
 * not know becomes an empty string.
 */
package app.tour;

import app.tour.html.Resolver;
import app.util.TextUtils2;

public class Template {

  private String text;

  public Template(String text) {
    this.text = text;
  }

  public String expand(final Resolver resolver) {
    TextUtils2 tmp = new TextUtils2() {
      public String resolveKey(String key) {
        return expandTemplate(key, resolver);
      }
    }; // answer with resolver
    String substitute = tmp.expandBetween(text, '@', '@');
    // Runs on the result of the '@' pass, so a '$' key that appears inside an '@' answer is also
    // expanded.
    substitute = tmp.expandBetween(substitute, '$', '$');
    return substitute;
  }

  private String expandTemplate(String key, Resolver resolver) {
    String ans = resolver.resolve(key);
    if (ans == null)
      ans = "";
    return ans;
  }


}
