/*
 * Resolves "img/" keys to base64 data URIs and "inc/" keys to UTF-8 text. It reads bundled
 * resources under "res/" or files below basePath under "pk/". A path ending in a theme suffix such
 * as ".svg.dark" loads the plain SVG and replaces white with the theme colour. Exceptions become
 * "Error '…'" strings, and other keys return null so a chain can try further resolvers.
 */
package app.tour.html;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import app.archive.FileOperation;
import app.archive.ResourceOpener;
import app.resource.ResourceHelper;
import app.util.Codec;

public class ResourceResolver implements Resolver {

  /**
   * Pairs a suffix name with the colour that replaces white in a recoloured SVG.
   */
  static class Theme {
    private String name;
    private String color;

    public Theme(String name, String color) {
      this.name = name;
      this.color = color;
    }

    public String getSuffix() {
      return ".svg." + name;
    }
  } // Theme

  private String basePath;

  /**
   * True when basePath ends in ".pk" in any letter case; it picks the last argument passed to
   * openStreamDefault.
   */
  private boolean pkMode;

  private static Theme[] themes = {
      new Theme("black", "#000000"),
      new Theme("dark", "#808080")};

  public ResourceResolver(String basePath) {
    this.basePath = basePath;
    this.pkMode = basePath.toLowerCase().endsWith(".pk");
  }

  /**
   * Reads the whole stream and replaces "#ffffff" and "#FFFFFF" with the theme colour; mixed-case
   * spellings are left unchanged. The result is re-encoded with the platform default charset from
   * getBytes().
   */
  private static InputStream recolor(InputStream ins, Theme theme) throws UnsupportedEncodingException {

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    FileOperation.transfer(ins, os);
    String str = new String(os.toByteArray(), "UTF-8");
    str = str.replace("#ffffff", theme.color);
    str = str.replace("#FFFFFF", theme.color);
    return new ByteArrayInputStream(str.getBytes());
  }

  /**
   * Returns the first theme whose suffix ends the path, or null.
   */
  private static Theme findTheme(String path) {
    Theme ans = null;
    for (Theme t : themes)
      if (path.endsWith(t.getSuffix())) {
        ans = t;
        break;
      }
    return ans;
  }

  /**
   * Tests "svg" by containment rather than ending, so themed names such as "x.svg.dark" still
   * match. Returns null for any other link.
   */
  private static String mimeTypeOf(String link) {
    String mime = null;
    if (link.endsWith("jpg"))
      mime = "jpeg";
    else if (link.endsWith("png"))
      mime = "png";
    else if (link.contains(".svg"))
      mime = "svg+xml";
    return mime;
  }

  /**
   * A null stream yields a message string instead of image data. An unknown type throws a
   * RuntimeException, which resolve turns into an error string. The stream is closed in every
   * case.
   */
  private String toDataUri(String link, InputStream ins) throws IOException {
    String image = null;
    try {
      if (ins == null)
        image = "No strem found for " + link;
      else {
        String mime = mimeTypeOf(link);
        if (mime == null)
          throw new RuntimeException("Unexpected input, not mime type " + link);
        else {
          ByteArrayOutputStream os = new ByteArrayOutputStream();
          FileOperation.transfer(ins, os);
          image = "data:image/" + mime + ";base64," + Codec.encode(os.toByteArray());
        }
      }

    } finally {
      if (ins != null)
        ins.close();
    }
    return image;
  }

  private String readText(String link, InputStream ins) throws IOException {
    String text;
    try {
      if (ins == null)
        text = "No stream found for " + link;
      else {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        FileOperation.transfer(ins, os);
        ins.close();
        text = new String(os.toByteArray(), "UTF-8");
      }
    } finally {
      if (ins != null)
        ins.close();
    }
    return text;
  }

  /**
   * Strips the four-character prefix; for example, "img/pk/docs/a.png" opens "docs/a.png" below
   * basePath.
   */
  public String resolve(String key) {
    String ans = null;
    if (key.startsWith("img/")) {
      try {
        String link = key.substring(4);
        ans = toDataUri(link, openStream(link));
      } catch (Exception e) {
        ans = "Error '" + e.getMessage() + "'";
      }
    } else if (key.startsWith("inc/")) {
      try {
        String link = key.substring(4);
        ans = readText(link, openStream(link));
      } catch (Exception e) {
        ans = "Error '" + e.getMessage() + "'";
      }
    }
    return ans;
  }

  /**
   * Cuts the theme name and its dot, so "pk/x.svg.dark" opens "pk/x.svg" and recolours it.
   */
  protected InputStream openStream(String path) throws UnsupportedEncodingException {
    InputStream ins;
    Theme theme = findTheme(path);
    if (theme != null) {
      String opath = path.substring(0, path.length() - theme.name.length() - 1);
      InputStream stained = openResource(opath);
      ins = recolor(stained, theme);
    } else
      ins = openResource(path);
    return ins;
  }

  /**
   * Returns null for any other prefix, and for anything thrown while opening.
   */
  protected InputStream openResource(String path) {
    try {
      if (path.startsWith("res/")) {
        String rpath = path.substring(4);
        return ResourceHelper.openStream(rpath);
      } else if (path.startsWith("pk/")) {
        String rpath = path.substring(3);
        String fullPath = FileOperation.joinPath(basePath, rpath);
        return ResourceOpener.openStreamDefault(fullPath, null, pkMode ? 10 : 0);
      }
    } catch (Throwable t) {
    }
    return null;
  }

}
