/*
 * Turns a Coordinate into display text, using either the format number passed in or the static
 * Coordinate.defaultFormat. Format 5 goes through UtmConverter2 and format 6 through
 * SwissGridConverter. In the default-format methods, format 7 goes through UtmConverter2's MGRS
 * formatting. Any other number formats latitude and longitude separately with
 * Coordinate.formatCoordinate. The methods are static and share no state; describeWithHeight
 * builds on describe. An invalid point yields "Undefined", an empty array or an empty string,
 * depending on the method.
 */
package app.location2;

import app.geo.Coordinate;
import app.util.Logger2;

import shared.onyx.lang.StringTable;

/**
   Format position information
 */
public class CoordFormatter {


  /** Formatiert Koordinate nach Format.
   * @param format
   * @param pos
   * @return Breite und Länge bzw. N und E.
  */
  public static String formatCoords(int format, Coordinate pos) {
    // The buffer is created outside the try, so text appended before a failure is still returned.
    StringBuffer buffer = new StringBuffer();
    try {
      if (format == 5) {
        // utm of lat lon
        double[] utm = app.location2.UtmConverter2.latLonToUtm(pos.getLatitude(), pos.getLongitude());
        // The converter result has easting at index 0 and northing at index 1, so northing is
        // written first. Both are truncated toward zero, e.g. 5234567.9 becomes "5234567".
        buffer.append(String.valueOf((int)utm[1]));//north
        buffer.append(",");
        buffer.append(String.valueOf((int)utm[0]));//east
      }
      else if (format == 6) {
        // swiss of lat lon
        double[] utm = app.location2.SwissGridConverter.toSwissCoords(pos.getLatitude(), pos.getLongitude());
        buffer.append(String.valueOf((int)utm[1]));//north
        buffer.append(",");
        buffer.append(String.valueOf((int)utm[0]));//east
      }
      else {
        // Format 7 has no branch here, so it also reaches formatCoordinate.
        buffer.append(Coordinate.formatCoordinate(pos.getLatitude(), format));
        buffer.append(",");
        buffer.append(Coordinate.formatCoordinate(pos.getLongitude(), format));
      }
    } catch (Exception ex) {
      // A conversion error is only logged, and the partial or empty buffer content is returned
      // instead.
      Logger2.logErrorDetail("Format Err",ex);
    }
    return buffer.toString(); 
  }

  /**
   convert point to string in the default format.
   @param point position, NOT null
   @return string representation, "Undefined" if the point is not valid
  */
  public static String describe (Coordinate point) {
    if (point.isValid()) {
      // The global default is read on each call, so changing it changes the output of later calls.
      int format=Coordinate.defaultFormat;
      if (format == 5) {
        String s = UtmConverter2.formatUtm(point.getLatitude(), point.getLongitude(), ' ');
        return s;
      }
      else if (format == 7) {
        String s= UtmConverter2.formatMgrs(point.getLatitude(), point.getLongitude(), true, '\n');
        return s;
      }
      else if (format == 6) {
        String s = SwissGridConverter.toSwissString(point.getLatitude(), point.getLongitude(), ' ');
        return s;
      }
      else {
        StringBuffer buffer = new StringBuffer(32);
        // Gives "B<latitude> L<longitude>", with both parts in the default format.
        buffer.append("B").append(Coordinate.formatCoordinate(point.getLatitude(), Coordinate.defaultFormat));
        buffer.append(" L").append(Coordinate.formatCoordinate(point.getLongitude(), Coordinate.defaultFormat));
        return buffer.toString();
      }
    }
    else {
      return "Undefined";
    }
  }

   /** format for label in StatusBar. 
    * @param point valid or not
    * @return label and value strings, empty if the point is not valid
   */
  public static String[] toLabelParts (Coordinate point) {
    if (point.isValid()) {
      int format=Coordinate.defaultFormat;
      if (format == 5) {
        return UtmConverter2.utmParts(point.getLatitude(), point.getLongitude());
      }
      else if (format == 7) {
        return UtmConverter2.mgrsParts(point.getLatitude(), point.getLongitude());
      }
      else if (format == 6) {
        return SwissGridConverter.toSwissParts(point.getLatitude(), point.getLongitude());
      }
      // The four entries alternate label and value, with longitude first and latitude second.
      return new String[]{
                         StringTable.lengthColon, Coordinate.formatCoordinate(point.getLongitude(), Coordinate.defaultFormat),
                         StringTable.widthLabel, Coordinate.formatCoordinate(point.getLatitude(), Coordinate.defaultFormat)};
    }
    else {
      // Callers must handle a zero-length array for an invalid point.
      return new String[0];
    }
  }

  public static String describeWithHeight(Coordinate pos) {
    String s=CoordFormatter.describe(pos);
    if ("Undefined" != s) {
      // The altitude is truncated to whole units, and only positive heights are appended, e.g.
      // 412.7 adds " H412". A height of zero or below adds nothing.
      int heightMeter = (int)pos.getAltitude();
      if (heightMeter > 0) {
        s = s+" H"+String.valueOf(heightMeter);
      }
    }
    return s;
  }



  /** Ausführliche Beschreibung der Koordinaten, mit breite und länge 
   @return string, or "" if not available
  */
  public static String detailText(Coordinate pos) {
    StringBuffer buffer = new StringBuffer();
    if (pos.isValid()) {
      int format=Coordinate.defaultFormat;
      if (format == 5) {
        String s = UtmConverter2.formatUtm(pos.getLatitude(), pos.getLongitude(), '\n');
        buffer.append(s);
      }
      else if (format == 7) {
        String s= UtmConverter2.formatMgrs(pos.getLatitude(), pos.getLongitude(), true, '\n');
        buffer.append(s);
      }
      else if (format == 6) {
        String s= SwissGridConverter.toSwissString(pos.getLatitude(), pos.getLongitude(), '\n');
        buffer.append(s);
      }
      else {
        buffer.append(StringTable.widthLabel).append(" ").append(Coordinate.formatCoordinate(pos.getLatitude(), Coordinate.defaultFormat));
        buffer.append("\n");
        buffer.append(StringTable.lengthColon).append(" ").append(Coordinate.formatCoordinate(pos.getLongitude(), Coordinate.defaultFormat));
      }
      // Unlike describeWithHeight, any nonzero height is appended, including negative ones.
      int height = (int)pos.getAltitude();
      if (height != 0) {
        buffer.append("\n").append(StringTable.heightLabel);
        buffer.append(" ").append(String.valueOf(height));
      }
    }
    // Stays empty when the point is invalid.
    return buffer.toString();
  }

}
