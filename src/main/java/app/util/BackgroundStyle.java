/*
 * Pairs an optional background image name with a ColorMapper and exposes ready-made instances as
 * static fields. The hex-string constructors build a one-entry ColorTable for each instance, while
 * the static block builds tables with several entries and hands them over whole. Fields declared
 * without an initializer get their values in that block.
 */
package app.util;

import app.core.color.ColorMapper;
import app.core.color.ColorTable;

public class BackgroundStyle {
  public static BackgroundStyle WHITE = new BackgroundStyle("background_verlauf.svg","#FFFFFF");
  public static BackgroundStyle WHITE_ON_BLUE = new BackgroundStyle("background_verlauf.svg","#053868","#FFFFFF");
  public static BackgroundStyle GREEN = new BackgroundStyle("background_verlauf.svg","#00FF00");
  public static BackgroundStyle BLUE_FLAT = new BackgroundStyle(null, "#053868");
  
  public static BackgroundStyle EMPTY = new BackgroundStyle("background_empty.svg","#053868");
  public static BackgroundStyle EMPTY_SELECTED = new BackgroundStyle("background_empty_selected.svg","#053868");
  
  public static BackgroundStyle BLACK_WHITE_GRADIENT;
  public static BackgroundStyle DEFAULT;
  public static BackgroundStyle BLACK_GREEN;
  public static BackgroundStyle BLACK_GREY;
  public static BackgroundStyle SMALL_WHITE; 
  public static BackgroundStyle GREY; 
  public static BackgroundStyle GREY_SMALL;
  public static BackgroundStyle GREY_GREEN;
  public static BackgroundStyle GREY_GREEN_SMALL;
  
  
  
  private String imageName;
  private ColorMapper fill;
  /**
   * Uses "#FFFFFF" as the elements color, so WHITE passes "#FFFFFF" twice to putHexColor and GREEN
   * passes "#FFFFFF" then "#00FF00".
   */
  public BackgroundStyle(String imageName,String colorHex) {
    this(imageName,colorHex,"#FFFFFF");
  }
  
  public String getImageName() {
    return imageName;
  }
  public ColorMapper getFill() {
    return fill;
  }
  public String toString() {
    return "State@" + hashCode();
  }
  /**
   * Each instance gets its own ColorTable; elementsColor is passed first and fillColor second to
   * putHexColor, the reverse of the parameter order.
   */
  public BackgroundStyle(String imageName,String fillColor,String elementsColor) {

    ColorTable table = new ColorTable();
    table.putHexColor(elementsColor,fillColor);
    this.imageName = imageName;
    this.fill = table;
  }
  
  /**
   * Keeps the given mapper itself rather than building a table.
   */
  public BackgroundStyle(String imageName,ColorMapper fill) {
    this.imageName = imageName;
    this.fill = fill;
  }
  static {
    ColorTable table = new ColorTable();
    table.putHexColor("#000000","#FFFFFF");
    table.putHexColor("#010202","#FFFFFF");
    // putHex takes the second color as an int with 0xff in its top byte instead of a hex string;
    // put below takes both colors as such ints.
    table.putHex("#FFFFFF",0xff053868);
    table.putHex("#00FF00",0xff053868);
    table.putHex("#FF0000",0xff053868);
    BLACK_WHITE_GRADIENT = new BackgroundStyle(null,table);
    DEFAULT = WHITE;
    
    ColorTable blackGreen = new ColorTable();
    blackGreen.put(0xff000000,0xff053868); 
    BLACK_GREEN = new BackgroundStyle("",blackGreen); 
    
    ColorTable blackGrey = new ColorTable();
    blackGrey.put(0xff000000,0xffA8A8A8); 
    BLACK_GREY = new BackgroundStyle("",blackGrey); 
    new BackgroundStyle("background_verlauf_small.svg","#FFFFFF");
    SMALL_WHITE = new BackgroundStyle("background_verlauf_small.svg","#FFFFFF"); 
    GREY = new BackgroundStyle("background_verlauf_grau.svg","#FFFFFF"); 
    GREY_SMALL = new BackgroundStyle("background_verlauf_grau_small.svg","#FFFFFF"); 
    GREY_GREEN = new BackgroundStyle("background_verlauf_grau.svg","#00FF00"); 
    GREY_GREEN_SMALL = new BackgroundStyle("background_verlauf_grau_small.svg","#00FF00");    
  }
}
