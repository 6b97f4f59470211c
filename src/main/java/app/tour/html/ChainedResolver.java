/*
 * Asks each resolver in array order and returns the first non-null answer. It returns null if
 * every resolver answers null or the array is empty.
 */
package app.tour.html;

public class ChainedResolver implements Resolver {
  
  private Resolver[] resolvers;

  public ChainedResolver(Resolver[] resolver) {
    super();
    this.resolvers = resolver;
  }

  public String resolve(String key) {
    String ans = null;
    for (Resolver r: resolvers) {
      ans = r.resolve(key);
      if (ans != null) break;
    }
    return ans;
  }

}
