/*
 * Form group for typing a coordinate in a format the user picks from a choice item. attachTo
 * builds the items through rebuildFields. Each format change rebuilds them again, first reading
 * the current entry in the old format and then rewriting it in the new one. readPoint turns the
 * text fields into a Coordinate: UTM with a zone choice, Swiss grid, MGRS in a single field, or
 * degree notations parsed by parseCoord. commit stores the outcome in lastResult and passes it to
 * acceptPoint, and getPoint commits lazily. The field format records which format the present
 * items were built for, while currentFormat reads the user's selection.
 */
package app.location2;

import app.ui2.DisplayController2;

import app.geo.Coordinate;
import app.util.Logger2;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CollapsibleGroup;

import app.ui.ActionDialog;
import app.ui.ChoiceItem;
import app.ui.ListItem;
import app.ui.ScreenListener;
import app.ui.TextInputItem;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;

/**
 Eingabemaske für GPS-Koordinaten.
 Die Auswahl des Formats kann jederzeit erfolgen.
 */
public class CoordinateField extends CollapsibleGroup implements ScreenListener {

  /**
   * Stays null until rebuildFields runs, and currentFormat treats null as format 1.
   */
  private ChoiceItem formatChoice = null;
  /** UTM zone choice */
  private ChoiceItem zoneChoice = null;
  /**
   * In format 7 this field holds the whole MGRS text.
   */
  private TextInputItem northField = null;
  /**
   * In format 7 this item is created with "-" but not added to the group. The non-empty text still
   * lets readPoint's empty-field check pass.
   */
  private TextInputItem eastField=null;
  /**
   * Overwritten by every commit, with null when parsing fails.
   */
  private Coordinate lastResult = null;
  /** optionaler Startwert */
  private Coordinate presetPoint = null;
  /**
   * Format of the items currently shown. rebuildFields parses the old entry with it before
   * switching.
   */
  private int format = 1;
    
  /**
   * No items exist until attachTo. presetPoint may be null.
   */
  public CoordinateField (Coordinate presetPoint) {
    super(StringTable.coordinates, new ListItem[0]);      
    this.presetPoint = presetPoint;
  }


  /** selected format, 1-based; 1 if nothing is selected */
  private int currentFormat () {
    if (formatChoice == null)
      return 1;
    int i = formatChoice.getSelectedIndex();
    // Turns the 0-based selection into a format number, e.g. index 4 gives format 5.
    if (i>=0)
      return i+1;
    else
      return 1;
  }

  /** Hilfsroutine für formatCoord mit Runden auf die angegebene Anzahl Dezimalstellen */
  private static void appendPadded (double val, int len, StringBuffer buffer) {
    // Rounds first, then pads below ten, e.g. 5.123456 with len 4 gives 5.1235, which becomes
    // "05.1235".
    double val1 = roundTo(val,len);
    if (val1 < 10) buffer.append("0");
    buffer.append (String. valueOf(val1));
  }

  private static void appendPadded (int val, StringBuffer buffer) {
    // Two-digit padding for minutes and seconds, e.g. 7 becomes "07".
    if (val < 10) buffer.append("0");
    buffer.append(String.valueOf(val));
  }
    
  /** Runden auf spezifizierte Länge nach Komma, z.B. round(1.1491,2) = 1.15  */
  private static double roundTo(double val, int len) {
    double factor = 1.;
    for (int k=0; k<len; k++) factor *= 10;
    // Rounds half up by adding 0.5 and truncating to long, e.g. 1.1491 with len 2 gives 114.91+0.5
    // = 115.41, then 115, then 1.15. formatCoord passes only non-negative values.
    return (long)(val*factor+0.5)/factor;
  }


  private String normalizeDecimal(String coord) {
    // device flag 32: the decimal point in the preset text is shown as a comma
    if (coord != null && DeviceInfo.getInstance().hasFlag(32) && coord.length()>3) {
      // Only texts longer than three characters are changed, and only the first dot becomes a
      // comma.
      int i=coord.indexOf('.');
      if (i != -1)    coord = coord.substring(0,i)+','+coord.substring(i+1);
    }
    return coord;
  }

  /**
   * Undoes normalizeDecimal, turning commas back into dots before the text is parsed.
   */
  private String fieldText (TextInputItem field) {
    if (DeviceInfo.getInstance().hasFlag(32))
      return field.getEditText().replace(',', '.');
    else
      return field.getEditText();
  }


  /**
     Umformatiert in der jeweiligen Darstellungsart.
     <li>  1: DDMMSS
     <li>  2: DDMM.mmmm
     <li>  3: Dezimalgrad, 4 Nachkommastellen
     <li>  4: DDMMSS.ss
     <li>  8: Dezimalgrad, 6 Nachkommastellen
  */
  private static String formatCoord(double val, int format) {
    StringBuffer buffer =new StringBuffer();
    // The sign is removed so each component is computed on the absolute value; it is put back in
    // front at the end.
    boolean neg = val<0;
    if (neg) val *=-1;
    switch(format) {
    case 1:
      // Seconds are truncated, not rounded, e.g. 47.5 gives "47", "30" and "00", so "473000".
      int ival= (int)val;
      double rest = val-ival;
      rest *= 60;
      int iVal2 = (int)rest;
      buffer.append(String.valueOf(ival));
      appendPadded(iVal2, buffer);
      rest -= iVal2;
      rest *= 60;
      appendPadded((int)rest, buffer);
      break;
    case 2:
      // Minutes are kept with four decimals, e.g. 8.25 gives "8" and "15.0", so "815.0".
      ival= (int)val;
      rest = val-ival;
      rest*= 60;
      buffer.append(String.valueOf(ival));
      appendPadded(rest, 4, buffer);
      break;
    case 3:
      val = roundTo(val,4);
      buffer.append(String.valueOf(val));
      break;
    case 4:
      // Like format 1, but the seconds keep two decimals and get zero padding.
      ival= (int)val;
      rest = val-ival;
      rest *= 60;
      int iVal2m= (int)rest;
      double rest2 = rest -iVal2m;
      rest2 *= 60;
      buffer.append(String.valueOf(ival));
      appendPadded(iVal2m, buffer);
      appendPadded(rest2, 2, buffer);
      break;
    case 8:
      val = roundTo(val,6);
      buffer.append(String.valueOf(val));
      break;
    default:
      // Formats 5, 6 and 7 never reach this method, because formatPreset handles them first.
      throw new IllegalArgumentException("convertCoordinate2String, unsupported format "+format);
    }
    if (neg) buffer.insert(0,"-");
    return buffer.toString();
  } 
  

  /** formatiert Koordinate in String 1 und 2
   * @param coordinate
   * @param format
   * @return array mit Strings für Breite (N) und Länge (E)
  */
  private static String[] formatPreset(Coordinate coordinate, int format) {
    // Index 0 holds the north or latitude text and index 1 the east or longitude text.
    String[] fields2=new String[2];
    if (format == 5) {
      double[] en=UtmConverter2.latLonToUtm(coordinate.getLatitude(), coordinate.getLongitude());
      // Grid values are truncated to whole numbers for the text fields.
      fields2[0] = String.valueOf((int)en[1]); // N
      fields2[1]=String.valueOf((int)en[0]); // E
    }
    else if (format == 6) {
      double[] en=SwissGridConverter.toSwissCoords(coordinate.getLatitude(), coordinate.getLongitude());
      fields2[0] = String.valueOf((int)en[1]); // N
      fields2[1]=String.valueOf((int)en[0]); // E
    }
    else if (format == 7) {
      fields2[0] = UtmConverter2.formatMgrs(coordinate.getLatitude(), coordinate.getLongitude(), true, ' ');      
      // MGRS keeps the whole reference in one field, so the second entry is empty.
      fields2[1]="";
    }
    else {
      fields2[0] = formatCoord(coordinate.getLatitude(), format);
      fields2[1]=formatCoord(coordinate.getLongitude(), format);
    }
    return fields2;
  }
  
  
  /** Koordinate von Anzeigeformat lesen */
  private static double parseCoord(String posbuf, int format) {
    posbuf=posbuf.trim();
    // Commas become dots, so either decimal separator is accepted. An empty string throws at
    // charAt, and the callers catch that.
    posbuf = posbuf.replace(',','.');
    int len = posbuf.length();
    int punktI =  posbuf.indexOf('.');
    boolean neg = posbuf.charAt(0) == '-';
    switch (format) {
    case 1: // DDMMSS, ohne Dezimalpunkt
      if (punktI >= 0) throw new IllegalArgumentException(StringTable.errCoordinateDDMMSS);
      else if (len<5 && !neg || len<6 && neg) throw new IllegalArgumentException(StringTable.errCoordinateDDMMSS2);
      else {
        // The last two characters are seconds, the two before them minutes, and the rest degrees,
        // e.g. "473000" gives 47+30/60+0 = 47.5.
        String secstr = posbuf.substring(len-2);
        String minstr=posbuf.substring(len-4,len-2);
        String degstr;
        if (neg) degstr = posbuf.substring(1,len-4);
        else degstr = posbuf.substring(0,len-4);
        double degi = Double.valueOf(degstr).doubleValue();
        double mind = Double.valueOf(minstr).doubleValue();
        double secd = Double.valueOf(secstr).doubleValue();
        double val =degi+mind/60+secd/3600;
        if (neg) val = val*-1;
        return val;
      }
    case 2: // DDMM.mmmm, fehlender Punkt wird nach den Minuten eingefügt
      if (len<5 && !neg || len<6 && neg) throw new IllegalArgumentException(StringTable.errCoordinateDDMMMM);
      else {
        if (punktI < 0) {
          // Without a dot, two-digit degrees are assumed, e.g. "47305" becomes "4730.5", which
          // gives 47+30.5/60.
          if (neg) punktI=5; else punktI=4;
          StringBuffer buffer = new StringBuffer(posbuf);
          buffer.insert(punktI, '.');
          posbuf = buffer.toString();
        }
        // With a dot, the degrees are everything before the two minute digits, so "815.0" gives
        // 8+15/60 = 8.25, matching formatCoord.
        String minstr=posbuf.substring(punktI-2);
        String degstr;
        if (neg) degstr = posbuf.substring(1,punktI-2);
        else degstr = posbuf.substring(0,punktI-2);
        double deg = Double.valueOf(degstr).doubleValue();
        double min = Double.valueOf(minstr).doubleValue();
        double val = deg+min/60;
        if (neg) val = val*-1;
        return val;
      }
    case 4: // DDMMSS.ss, fehlender Punkt wird nach den Sekunden eingefügt
      if (len<7 && !neg || len<8 && neg) throw new IllegalArgumentException(StringTable.errCoordinateDDSSSS);
      else {
        if (punktI < 0) {
          // Without a dot, the dot goes after six digits, e.g. "4730001" becomes "473000.1".
          if (neg) punktI=7;
          else punktI=6;
          StringBuffer buffer = new StringBuffer(posbuf);
          buffer.insert(punktI, '.');
          posbuf = buffer.toString();
        }
        String secstr =posbuf.substring(punktI-2);
        String minstr=posbuf.substring(punktI-4,punktI-2);
        String degstr;
        if (neg) degstr = posbuf.substring(1,punktI-4);
        else degstr = posbuf.substring(0,punktI-4);
        double deg = Double.valueOf(degstr).doubleValue();
        double min = Double.valueOf(minstr).doubleValue();
        double sec = Double.valueOf(secstr).doubleValue();
        double val = deg+min/60+sec/3600;
        if (neg) val = val*-1;
        return val;
      }
    case 3: // dezimal, fehlender Punkt wird nach den Grad eingefügt
    case 8:
      if (punktI < 0) {
        int width2;
        // Without a dot, two-digit degrees are assumed, e.g. "47123" becomes "47.123".
        if (neg) width2=3;
        else width2=2;
        StringBuffer buffer = new StringBuffer(posbuf);
        buffer.insert(width2, '.');
        posbuf = buffer.toString();
      }
      return Double.valueOf(posbuf).doubleValue();
    }
    // Formats 5, 6 and 7 end here with 0. Callers skip this method for those formats.
    return 0;
  }



  private void rebuildFields(int newFormat) {
    StringBuffer buffer=new StringBuffer();
    // The entry is read in the old format so the typed value carries over into the new format.
    Coordinate p = readPoint(format,buffer);
    if (p == null)
      p = presetPoint;
    String latStr="";
    String lonStr="";
    if (p != null) {
      try {
        String[] fields = formatPreset(p, newFormat);
        latStr = fields[0];
        lonStr = fields[1];
      } catch(Exception ex) {
        Logger2.logErrorDetail("Prozessing presetValue",ex);
      }
    }
    // The map center is used only to preselect the UTM zone. The text fields stay empty, because
    // formatPreset already ran.
    if (p == null) {
      try {
        p=AppContext.getApp().getMapView().getCenter();
      } catch (Exception ex) {
        Logger2.logErrorDetail("Position von Karte holen fehlgeschlagen!",ex);
      }
    }
    // The old items are removed before new ones are added. The field references are replaced, not
    // reused.
    clearItems();
              
    formatChoice = new ChoiceItem("Format", 4,
                                           Coordinate.formatNames,null);
    formatChoice.setSelected(newFormat-1, true);
    addItem(formatChoice);
    if (newFormat == 5) { 
      northField = new TextInputItem ("N", normalizeDecimal(latStr), 13, 12290);
      eastField = new TextInputItem ("E",normalizeDecimal(lonStr) , 13, 12290);
      northField.setIndent(2048); 
      eastField.setIndent(2048); 
      addItem(northField);
      addItem(eastField);
      // Zone labels run from 1 to 60, and a zone's list index is zone-1.
      String[] zones = new String[60];
      for (int i=0; i<60; i++) zones[i]=""+(i+1);
      zoneChoice = new ChoiceItem("Zone",
                                            4,
                                            zones,null);
      zoneChoice.setIndent(2048); 
      if (p != null) {
        int zone = UtmConverter2.zoneOf(p.getLongitude());
        zoneChoice.setSelected(zone-1, true);
      }
      addItem(zoneChoice);
    }
    else if (newFormat == 6) { 
      northField = new TextInputItem ("N", normalizeDecimal(latStr), 13, 12290);
      eastField = new TextInputItem ("E",normalizeDecimal(lonStr) , 13, 12290);
      northField.setIndent(2048); 
      eastField.setIndent(2048); 
      addItem(northField);
      addItem(eastField);
    }
    else if (newFormat == 7) { 
      northField = new TextInputItem ("Coord (MGRS).", normalizeDecimal(latStr), 20, 1);
      eastField = new TextInputItem ("E",normalizeDecimal("-") , 20, 1);
      northField.setIndent(2048); 
      eastField.setIndent(2048); 
      addItem(northField);
    }
    else {
      String labelN=StringTable.latitudeN;
      String labelE=StringTable.longitudeE;
      // The labels show a formatted preview of the values when both strings are longer than one
      // character.
      if (latStr != null && lonStr != null && latStr.length()>1 && lonStr.length()>1) {
        double lat1 = parseCoord(latStr, newFormat);
        double lon1 = parseCoord(lonStr, newFormat);
        labelN= labelN+" "+Coordinate.formatCoordinate(lat1, newFormat);
        labelE= labelE+" "+Coordinate.formatCoordinate(lon1, newFormat);
      }
      northField = new TextInputItem (labelN, normalizeDecimal(latStr), 13, 12290);
      eastField = new TextInputItem (labelE,normalizeDecimal(lonStr) , 13, 12290);
      northField.setIndent(2048); 
      eastField.setIndent(2048); 
      addItem(northField);
      addItem(eastField);
    }
    // Updated only after the items exist, so the next rebuild parses them with the format they
    // were built for.
    format=newFormat;
    // The north field takes the focus of the form on screen.
    if (northField != null && DisplayController2.getScreen().getActiveScreen() instanceof ActionDialog)
      ((ActionDialog) DisplayController2.getScreen().getActiveScreen()).setFocusedItem(northField);
  }


  /** aktuelle Punkt-Eingaben abholen.
      @param format
      @param error aussagekräftiger Fehlertext wird hier abgelegt
      @return selektierte Koordinate oder null
  */
  private Coordinate readPoint(int format, StringBuffer error) {
    // Koordinatenwerte speichern in coordinate
    Coordinate coordinate = new Coordinate(0.,0.,-1);
    // Starting from a copy of the preset keeps its other properties. Only latitude and longitude
    // are replaced from the fields.
    if (presetPoint != null)
      coordinate.copyFrom(presetPoint);
    // Both fields must be non-empty. Otherwise the message is appended and null is returned.
    if (northField == null || northField.getEditText().length()==0)  {
      if (error != null) error.append(StringTable.errNoValueEntered);
      return null;
    }
    if (eastField == null || eastField.getEditText().length()==0)  {
      if (error != null) error.append(StringTable.errNoValueEntered);
      return null;
    }
    if (format==5) {
      try {
        float n=Float.valueOf(fieldText(northField)).floatValue();
        float e=Float.valueOf(fieldText(eastField)).floatValue();
        // The zone comes from the choice index plus one.
        int zone = zoneChoice.getSelectedIndex()+1;
        double[] coords = UtmConverter2.zoneToLatLon(e, n, zone);
        coordinate.setLatitude(coords[0]);
        coordinate.setLongitude(coords[1]);
        return coordinate;
      } catch (Exception ex) {
        if (error != null) error.append(StringTable.errUtm+"\n"+ex.getMessage());
        return null;
      }
    }
    else if (format==6) {
      try {
        float n=Float.valueOf(northField.getEditText()).floatValue();
        float e=Float.valueOf(eastField.getEditText()).floatValue();
        double[] coords = SwissGridConverter.toLatLon(e, n);
        coordinate.setLatitude(coords[0]);
        coordinate.setLongitude(coords[1]);
        return coordinate;
      } catch (Exception ex) {
        if (error != null) error.append(StringTable.errUtm+"\n"+ex.getMessage());
        return null;
      }
    }
    else if (format == 7) {
      try {
        // The whole MGRS reference is parsed from the north field alone.
        double[] coords = UtmConverter2.parseUtm(northField.getEditText());
        coordinate.setLatitude(coords[0]);
        coordinate.setLongitude(coords[1]);
        return coordinate;
      } catch (Exception ex) {
        if (error != null) error.append(StringTable.errUtm+"\n"+ex.getMessage());
        return null;
      }
    }
    else {
      // Each axis is parsed in its own try, so the error text names the axis that failed.
      try {
        coordinate.setLatitude (parseCoord(fieldText(northField),format)); // Nord 
      } catch (Exception ex) {
        if (error != null) error.append(TextUtils2.substitute(StringTable.errInvalidWidth,new String[]{fieldText(northField)})+"\n"+ex.getMessage());
        return null;
      }
      try {
        coordinate.setLongitude( parseCoord(eastField.getEditText(), format) ) ; // Ost
      } catch (Exception ex) {
        if (error != null) error.append(TextUtils2.substitute(StringTable.errLengthInvalid,new String[]{eastField.getEditText()})+"\n"+ex.getMessage());
        return null;
      }
      return coordinate;
    }
  }


  /** ask user to accept the value.
   Called by commit. Subclass might display a question dialog and return boolean answer,
   else just return true.
   @param point is from field content
   @return false if the value is not accepted
  */
  protected boolean acceptPoint (Coordinate point) {
    return true;
  }


  /**
   commit the editor content.
   @return false if data is inconsistent 
  */
  public boolean commit () {
    StringBuffer buffer=new StringBuffer();
    // lastResult is set even when parsing fails, and the error text is logged as a warning.
    Coordinate point = lastResult = readPoint(currentFormat(),buffer);
    if (point == null) {
      Logger2.warn(buffer.toString()); return false;
    }
    return acceptPoint(point);
  }

  public void setFieldsEnabled (boolean enabled) {
    if (formatChoice != null)
      formatChoice.setHighlighted(enabled);
    if (northField != null)
      northField.setHighlighted(enabled);
    if (eastField != null)
      eastField.setHighlighted(enabled);  
  }

  @Override
  public void attachTo (ActionDialog dialog) {
    super.attachTo(dialog);
    rebuildFields(Coordinate.defaultFormat);
  }


  /**
   @param item with new value selected
  */
  @Override
  public void onScreenChanged(ListItem item) {
    if (item == formatChoice) {
      int index = currentFormat();
      rebuildFields(index);
      // The rebuild created new fields, so their labels are refreshed by recursive calls.
      onScreenChanged(northField);
      onScreenChanged(eastField);
    }
    else if (item == northField) {
      String val=null;
      try {
        int fmt=currentFormat();
        // Grid and MGRS fields keep their fixed labels.
        if (fmt == 5 || fmt == 6 ||  fmt == 7) return; // not supported
        val = fieldText(northField);
        double lat1 = parseCoord(val,fmt);
        northField.setLabel(StringTable.latitudeN+" "+Coordinate.formatCoordinate(lat1, fmt));
      } catch (Exception ex) {
        // On a parse failure the label falls back to the plain text without a preview.
        Logger2.errorLine("Latitude: setLabel"+ex+" val="+val);        
        try {
          northField.setLabel(StringTable.latitudeN);
        } catch (Exception ex2) {
          // ignore
        }
      }
    }
    else {
      if (item == eastField) {
        try {
          int fmt=currentFormat();
          if (fmt == 5 || fmt == 6 ||  fmt == 7) return; // not supported
          String val = fieldText(eastField);
          double lon1 = parseCoord(val,fmt);
          eastField.setLabel(StringTable.longitudeE+" "+Coordinate.formatCoordinate(lon1, fmt));
        } catch (Exception ex) {
          Logger2.errorLine("Longitude: setLabel" + ex);
          try {
            eastField.setLabel(StringTable.longitudeE);
          } catch (Exception ex2) {
            // ignore
          }
        }
      }
    }
  }


  /** Feldwerte auslesen oder preset Koordinate.
      @return die zuletzt kommittete Koordinate, bei unveränderter Eingabe den preset-point */
  public Coordinate getPoint() {
    if (lastResult==null) {
      // getPoint re-reads the fields only while lastResult is null. After a successful commit it
      // returns the stored value.
      commit(); // ignoriere boolean. Vorsicht, das erzeugt evtl. neuen lastResult
      if (presetPoint != null && northField != null && eastField != null) {
        // nur Format 1 wird mit dem preset verglichen
        try {
          int fmt=currentFormat();
          // Format 1 truncates seconds, so a parsed copy would differ from the preset. If the text
          // is unchanged, the full-precision preset itself is returned.
          if (1==fmt) {
            String[] fields = formatPreset(presetPoint, fmt);
            if (fields[0].equals(fieldText(northField)) && fields[1].equals(fieldText(eastField)))
              return presetPoint;
          }
        } catch (Exception ex0) {
          // ignore
        }          
      }
    }
    // May be null when the entry could not be parsed.
    return lastResult;
  }
  
}
