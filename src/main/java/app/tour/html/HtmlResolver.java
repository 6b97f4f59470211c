/*
 * Wraps a delegate with template keys for HTML: '!' negation, image URLs, star ratings and "if-"
 * conditions, then falls back to the delegate. It escapes non-ASCII characters in title and
 * description. The image and condition helpers call resolve again, so their sub-keys pass through
 * the whole chain. tourApi and imageIndex choose between an API image URL and a packed image, and
 * both can be changed after construction.
 */
package app.tour.html;

import app.util.TextUtils2;

public class HtmlResolver implements Resolver {

  private Resolver delegate;
  private boolean tourApi;
  private int imageIndex;

  public HtmlResolver(Resolver delegate, boolean tourApi, int imageIndex) {
    super();
    this.delegate = delegate;
    this.tourApi = tourApi;
    this.imageIndex = imageIndex;
  }

  /**
   * Every char above 127 becomes a decimal entity, so "ü" turns into "&#252;".
   */
  private static String escapeNonAscii(String value) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if (ch > 127) {
        sb.append("&#");
        sb.append((int) ch);
        sb.append(';');
      } else sb.append(ch);
    }
    return sb.toString();
  }

  /**
   * With tourApi on and an id known, builds tourapi + id + "/image/" + index, such as
   * "…42/image/3". Otherwise it re-resolves an "img/pk/…" key, which a resource resolver behind
   * the delegate can turn into a data URI.
   */
  private String resolveImage(String key) {
    String img = null;
    if (key.startsWith("currentdetailimage.png")) {
      String id = resolve("id");
      if (tourApi && id != null) {
        img = resolve("tourapi") + id + "/image/" + imageIndex;
      } else {
        img = resolve("img/pk/docs/main/image" + imageIndex + ".jpg");
      }
    }
    return img;
  }

  /**
   * Uses whatever TextUtils2 finds between "detailimage" and ".png" as the image suffix. A
   * "currentdetailimage.png" key never reaches this helper because resolveImage runs first.
   */
  private String resolveDetailImage(String key) {
    String img = null;
    String suffix = TextUtils2.substringBetween(key, "detailimage", ".png");
    if (suffix != null) {
      String id = resolve("id");
      img = resolve("tourapi") + id + "/image/" + suffix;
    }
    return img;
  }

  /**
   * The key form is if-cond-yes[-no]; for example, "if-id-hasid-noid" gives "hasid" when id
   * resolves non-null. With no fourth part the false answer is "", which is non-null, so the
   * delegate is not consulted. A key with fewer than three parts throws
   * ArrayIndexOutOfBoundsException.
   */
  private String resolveCondition(String key) {
    String ans = null;
    if (key.startsWith("if-")) {
      String[] args = TextUtils2.splitString(key, '-', 4);
      String condition = args[1];
      String trueBranch = args[2];
      String falseBranch = (args.length > 3) ? args[3] : "";
      boolean isRedirect = (resolve(condition) != null);
      ans = isRedirect ? trueBranch : falseBranch;
    }
    return ans;
  }

  /**
   * Answers "on" or "off" for star N of "rating-N". A rating of 1 or less lights only star 0,
   * rating 2 lights stars 0 to 2, and rating 3 or more lights every star. The rating comes
   * straight from the delegate, and non-numeric text throws NumberFormatException.
   */
  private String resolveRating(String key) {
    String ans = null;
    if (key.startsWith("rating-")) {
      String ratingStr = delegate.resolve("rating");
      if (ratingStr != null) {
        int rating = Integer.valueOf(ratingStr);
        int star = Integer.valueOf(key.substring("rating-".length()));
        if (rating <= 1) {
          if (star == 0) ans = "on";
          else ans = "off";
        }
        if (rating == 2) {
          if (star <= 2) ans = "on";
          else ans = "off";
        } else if (rating >= 3) ans = "on";
      }
    }
    return ans;
  }

  public String resolve(String key) {
    // Returns "true" when the rest of the key resolves to null, otherwise null, so "!!x" inverts
    // twice.
    if (key.startsWith("!")) {
      String _key = key.substring(1);
      String res = resolve(_key);
      return (res == null) ? "true" : null;
    }
    
      // Each helper returns null for keys it does not own, so the order below decides which
      // interpretation wins.
      String ans;
      
      ans = resolveImage(key);
      if (ans != null) return ans;
      
      ans = resolveDetailImage(key);
      if (ans != null) return ans;

      ans = resolveRating(key);
      if (ans != null) return ans;

      ans = resolveCondition(key);
      if (ans != null) return ans;

      ans = delegate.resolve(key);
      // Only these two keys are escaped; a null answer for them is returned as is.
      if (ans != null && ("description".equals(key) || "title".equals(key)))
        ans = escapeNonAscii(ans);
      return ans;
    

  }

  public void setTourApi(boolean tourApi) {
    this.tourApi = tourApi;
  }

  public void setImageIndex(int imageIndex) {
    this.imageIndex = imageIndex;
  }


}
