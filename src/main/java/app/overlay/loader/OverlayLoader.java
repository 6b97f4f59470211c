/*
 * Parses an INI-style overlay file in the constructor and builds every overlay at once into
 * symbols, which next() then returns one by one. The "Overlay" section's Symbols count names
 * sections "Symbol 1" to "Symbol N", and readSymbol dispatches each by its Typ value to a reader.
 * Colours 1 to 9 are references resolved through a composite of the caller's styles and the
 * built-in Color1 to Color9. Line and fill kinds that are not supported are tallied in artCounts
 * instead of failing.
 */
package app.overlay.loader;

import java.util.Enumeration;
import java.util.Hashtable;

import app.airspace.overlay.Airspace;
import app.airspace.overlay.LineOverlay;
import app.airspace.overlay.Overlay;
import app.airspace.overlay.Polygon;
import app.airspace.overlay.Sector;
import app.airspace.overlay.Waypoint;
import map.style.CompositeStyleSheet;
import map.style.FillStyle;
import map.style.LineStyle;
import map.style.StyleEntry;
import map.style.StyleSheet;
import map.style.StyleSource;
import app.geo.Coordinate;
import app.geo.Placemark;
import app.geo.Projection;
import app.log2.Log2;
import app.util.IniFile;
import app.util.ObjectList;

/**
 * Load overlays from an INI style overlay file.
 */
public class OverlayLoader extends AbstractLoader implements FeatureSource {

  /**
   * Fill flag used when resolving the colors of fill styles.
   */
  private static boolean useFillColor = true;

  /**
   * Fill flag used when resolving the colors of line and text styles.
   */
  private static boolean useLineColor = false;

  /**
   * Index of overlays.
   */
  public ObjectList<Overlay> symbols;

  /**
   * Count currently not supported geometry
   */
  public Hashtable artCounts = new Hashtable();

  /**
   * For iteration over the overlays.
   */
  private Enumeration<Overlay> elements;

  /**
   * Coordinate transformation steps from source to target coordinates.
   */
  private Projection transform = null;

  /**
   * List of style definitions.
   */
  private StyleSource styles;

  /**
   * Builds a one-pixel line style of the given colour, which is used for the defaults.
   */
  private static LineStyle colorStyle(int color) {
    LineStyle style = new LineStyle();
    style.color = color;
    style.width = 1;
    return style;
  }

  /**
   * Values 1 to 9 name the style "Color<idx>", and any other value is returned unchanged as a
   * colour. A fill request yields the fill colour, otherwise the line colour, otherwise 0. A line
   * request yields the line colour, otherwise 0. For example, with only the defaults, idx 3
   * requested as fill gives 0x0000FF because the defaults have no fill, and idx 12 gives 12.
   */
  private int resolveColor(int idx, boolean fill) throws Exception {
    if (idx >= 1 && idx <= 9) {
      //looks like a style reference
      String styleId = "Color" + idx;
      StyleEntry style = styles.getStyle(styleId);
      if (style == null) {
        throw new Exception("No drawing style found \"" + styleId + "\"!");
      }
      else {
        LineStyle waylines = style.lineStyle();
        if (fill == false && waylines != null) {
          return waylines.color;

        }
        FillStyle area = style.fillStyle();
        if (fill == true && area != null) {
          return area.color;

        }
        // fallback for missing fill
        if (waylines != null) {
          return waylines.color;
        }
        // fallback for missing line and fill
        return 0;
      }

    }
    else {
      //give number unchanged
      return idx;
    }

  }

  private Airspace readBox(IniFile.IniSection ovl) throws Exception {
    Airspace area = new Airspace();
    area.points = readCenter(ovl, transform);
    area.geometry = readLineStyle(ovl);
    area.style = readFillStyle(ovl);
    // Width and Height, each defaulting to 20, are stored as the box's minLimit and maxLimit.
    area.minLimit = ovl.getInt("Width", 20);
    area.maxLimit = ovl.getInt("Height", 20);

    return area;
  }

  private LineOverlay readPolyline(IniFile.IniSection ovl) throws Exception {
    LineOverlay line = new LineOverlay();
    line.points = readPoints(ovl);
    line.geometry = readLineStyle(ovl);
    return line;
  }

  private Polygon readPolygon(IniFile.IniSection ovl) throws Exception {
    Polygon area = new Polygon();
    area.points = readPoints(ovl);
    area.geometry = readLineStyle(ovl);
    area.style = readFillStyle(ovl);
    return area;
  }

  private Sector readRect(IniFile.IniSection ovl) throws Exception {
    Sector area = new Sector();
    area.points = readCenter(ovl, transform);
    area.geometry = readLineStyle(ovl);
    area.style = readFillStyle(ovl);
    // Unlike a box, a rectangle keeps Width and Height as its own width and height.
    area.width = ovl.getInt("Width", 20);
    area.height = ovl.getInt("Height", 20);
    return area;
  }

  private Waypoint readText(IniFile.IniSection ovl) throws Exception {
    Waypoint sym = new Waypoint();
    sym.points = readCenter(ovl, transform);
    // Text colour is resolved as a line colour.
    sym.index = resolveColor(ovl.getInt("Col", 1), useLineColor);
    sym.label = ovl.getString("Text", "");
    int size = ovl.getInt("Size", 140);
    // Size is offset by 100, so the default 140 gives 40. A negative result becomes 40, for
    // example Size 80 gives -20 and then 40.
    sym.bearing = size - 100;
    if (sym.bearing < 0) {
      sym.bearing = 40;
    }
    int direction = ovl.getInt("Dir", 100);
    return sym;
  }

  private void countUnsupported(String key) {
    // The tally starts at 0 for a key that has not been seen and goes up by one per occurrence.
    Integer count = (Integer) artCounts.get(key);
    int adding = (count != null)
        ? count.intValue() : 0;
    artCounts.put(key, new Integer(adding + 1));
  }

  /**
   * Center points are passed through the projection, if one is given, like readPoints. The file's
   * X becomes the second Coordinate argument and Y the first.
   */
  static Placemark[] readCenter(IniFile.IniSection ovl, Projection projection) {
    // Missing coordinates default to 0.0.
    double x = ovl.getDouble("XKoord", 0.0);
    double y = ovl.getDouble("YKoord", 0.0);
    if (projection != null) {
      double[] dst = projection.project(x, y);
      x = dst[0];
      y = dst[1];
    }
    Placemark[] points = new Placemark[1];
    // Coordinate takes y first and x second, with 0 as the third value.
    points[0] = new Placemark(new Coordinate(y, x, (float) 0.00));
    return points;
  }

  private Placemark[] readPoints(IniFile.IniSection ovl) {
    ObjectList<Placemark> points = new ObjectList<Placemark>();
    // Punkte gives the point count, and the points are read from zero-based keys XKoord0/YKoord0
    // onward. A count of 0 gives an empty array.
    int count = ovl.getInt("Punkte", 0);
    Placemark[] poly = new Placemark[count];
    for (int i = 0; i < count; i++) {
      double x = ovl.getDouble("XKoord" + i, 0.0);
      double y = ovl.getDouble("YKoord" + i, 0.0);
      if (transform != null) {
        double[] dst = transform.project(x, y);
        x = dst[0];
        y = dst[1];
      }
      poly[i] = new Placemark(new Coordinate(y, x, (float) 0.00));
    }
    return poly;
  }

  private static StyleSheet defaultStyles() {
    StyleSheet defaults = new StyleSheet();
    // The defaults have only line styles, so fill requests for Color1 to Color9 fall back to the
    // line colour.
    defaults.putStyle("Color1", colorStyle(0xFF0000), null);
    defaults.putStyle("Color2", colorStyle(0x00FF00), null);
    defaults.putStyle("Color3", colorStyle(0x0000FF), null);
    defaults.putStyle("Color4", colorStyle(0xFFFF00), null);
    defaults.putStyle("Color5", colorStyle(0x000000), null);
    defaults.putStyle("Color6", colorStyle(0xFFFFFF), null);
    // Color7 duplicates Color5
    defaults.putStyle("Color7", colorStyle(0x000000), null);
    defaults.putStyle("Color8", colorStyle(0xFF00FF), null);
    defaults.putStyle("Color9", colorStyle(0x00FFFF), null);
    return defaults;
  }

  public OverlayLoader(StyleSource symbolStyles, String fileName,
      Projection transform) throws Exception {
    this.transform = transform;
    // The caller's styles come first in the composite and the built-in colours second.
    this.styles = new CompositeStyleSheet(new StyleSource[] {
        symbolStyles,
        defaultStyles()});
    symbols = new ObjectList<Overlay>();
    long begin = System.currentTimeMillis();

    IniFile ovls = new IniFile(fileName);
    long parsed = System.currentTimeMillis();

    long begun = System.currentTimeMillis();
    IniFile.IniSection general = ovls.getSection("Overlay");
    // Without an "Overlay" section nothing can be loaded, so construction fails.
    if (general == null) {
      throw new Exception("Section \"Overlay\" not found!");

    }
    int symbolCount = general.getInt("Symbols", 0);
    // Sections are numbered from 1, so Symbols=3 reads "Symbol 1" to "Symbol 3". A single missing
    // section aborts the whole load.
    for (int i = 0; i < symbolCount; i++) {
      String symbolSectionKey = "Symbol " + (i + 1);
      IniFile.IniSection symbolSection = ovls.getSection(symbolSectionKey);
      if (symbolSection == null) {
        throw new Exception("Symbol section not found \"" + symbolSectionKey
            + "\"!");
      }
      else {
        Overlay ovl = readSymbol(symbolSection);
        // An unsupported Typ gives null. That symbol is left out, after readSymbol has logged it.
        if (ovl != null) {
          // Title and subtitle are both the section key, and note is set only for a non-empty id.
          ovl.title = symbolSectionKey;
          String id = symbolSection.getString("id", null);
          if (id != null && id.length() > 0) {
            ovl.note = id;
          }
          ovl.subtitle = symbolSectionKey;
          symbols.add(ovl);
        }
      }
    }
    long readed = System.currentTimeMillis();
  }

  /**
   * Read one symbol section according to its "Typ" value: 2 - text,
   * 3 - polyline, 4 - polygon, 5 - rectangle, 6 and 7 - box.
   */
  Overlay readSymbol(IniFile.IniSection symbolSection) throws Exception {
    // A missing Typ is read as 0, which falls to the default branch.
    int type = symbolSection.getInt("Typ", 0);
    switch (type) {
      case 2:
        return readText(symbolSection);
      case 3:
        return readPolyline(symbolSection);
      case 4:
        return readPolygon(symbolSection);
      case 5:
        return readRect(symbolSection);
      case 6: {
        return readBox(symbolSection);
      }
      case 7: {
        return readBox(symbolSection);
      }
      default:
        Log2.error("OvlLoader: Unsupported type \"" + type + "\"!");
        return null;
    }
  }

  private FillStyle readFillStyle(IniFile.IniSection stuff) throws Exception {
    FillStyle style = new FillStyle();
    int col = stuff.getInt("Col", 1);
    // The colour is resolved before applyFill, so the style source sees the final value.
    style.color = resolveColor(col, useFillColor);
    styles.applyFill(style);

    // Area 1 means outlines only and returns no fill. Other values besides 2 are tallied but still
    // return the fill style.
    int art = stuff.getInt("Area", 1);
    switch (art) {
      case 1:
        // outlines only
        return null;
      case 2:
        // solid color
        return style;
      default:
        countUnsupported("Art: " + art);
        break;
    }
    return style;
  }

  private LineStyle readLineStyle(IniFile.IniSection stuff) throws Exception {
    LineStyle style = new LineStyle();
    int col = stuff.getInt("Col", 1);
    style.color = resolveColor(col, useLineColor);
    int size = stuff.getInt("Size", 103);
    // Width is Size minus 100, so the default 103 gives 3.
    style.width = size - 100;
    styles.applyLine(style);


    // Line kinds other than 1 are tallied under "StrichArt: n", and the style is still returned.
    int art = stuff.getInt("Art", 1);
    switch (art) {
      case 1:
        // solid line
        return style;
      default:
        countUnsupported("StrichArt: " + art);
        break;
    }
    return style;
  }

  /**
   * Fetch next overlay.
   */
  @Override
  public Overlay next() {
    // The enumeration is made on the first call and is not reassigned, so the overlays are walked
    // once and every call after the end returns null.
    if (elements == null) {
      elements = symbols.elements();
    }
    if (elements.hasMoreElements()) {
      return elements.nextElement();
    }
    else {
      return null;
    }
  }

}
