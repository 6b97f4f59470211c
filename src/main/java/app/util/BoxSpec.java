/*
 * Describes a box by width, height, drawing style and an optional scale, label, tag and offset.
 * The with... methods and the clear...Scale helpers return altered copies instead of changing the
 * receiver, though width, height and boxStyle are public and writable.
 */
package app.util;

public class BoxSpec {
  public int width;
  public int height;
  public BoxStyle boxStyle;
  private String label;
  private String tag;
  private Offset offset;
  
  public enum BoxStyle {
    Box,
    NoBox,
    NoBoxCenter,
    NoBoxScaleFill
  }
  /**
   * Either a percentage of a given size or a fixed value; the clamped flag matters only to the
   * clear...Scale helpers.
   */
  public static class ScaleSpec {
    private boolean percent;
    private boolean clamped;
    private int value;
    public ScaleSpec(boolean percent,int value) {
      this(false,percent,value);
    }
    public ScaleSpec(boolean clamped,boolean scaleInPercent,int scaleValue) {
      this.percent = scaleInPercent;
      this.value = scaleValue;
      this.clamped = clamped;
    }
    /**
     * Percent mode uses integer division, e.g. 30 percent of 205 gives 6150/100 = 61; otherwise
     * the input is ignored and the stored value returned.
     */
    public int applyTo(int value) {
      return percent?(value*this.value)/100:this.value;
    }
    public String toString() {
      return TextUtils2.joinWithUnderscore(percent,value,clamped);
    }

  }
  public static class Offset {
    private int x;
    private int y;
    public Offset(int x,int y) {
      this.x = x;
      this.y = y;
    }
    public int getX() {
      return x;
    }
    public int getY() {
      return y;
    }
    public String toString() {
      return TextUtils2.joinWithUnderscore(x,y);
    }
  }
  private ScaleSpec scale;
  /**
   * Odd sizes round up to even, e.g. 7 becomes 8; a negative odd size moves away from zero, so -7
   * becomes -8.
   */
  public BoxSpec(int width, int height,BoxStyle boxStyle,ScaleSpec scale) {
    this.width = width + (width % 2);
    this.height = height + (height % 2);
    this.boxStyle = boxStyle;
    this.scale = scale;
  }
  public BoxSpec(int width, int height,BoxStyle boxStyle) {
    this(width,height,boxStyle,null);
  }
  
  /**
   * The offset is not carried over, so copies of a half-size box lose it.
   */
  private BoxSpec copy() {
    BoxSpec result = new BoxSpec(width,height,boxStyle,scale);
    result.label = label;
    result.tag = tag;
    return result;
  }
  public static BoxSpec clearRelativeScale(BoxSpec source){
    if (source==null)
      return source;
    BoxSpec clone = source.copy();

    if (clone.scale!=null&&clone.scale.clamped)
      clone.scale = null;
    return clone;
  }
  public static BoxSpec clearAbsoluteScale(BoxSpec source){
    if (source==null)
      return source;
    BoxSpec clone = source.copy();
    if (clone.scale!=null&&!clone.scale.clamped)
      clone.scale = null;
    return clone;
  }
  public int getScaledWidth(){
    return scale!=null?scale.applyTo(width):0;
  }
  public Offset getOffset() {
    return offset;
  }
  public String getLabel() {
    return label;
  }
  /**
   * E.g. 100x60 gives a 50x30 box at offset (0,30); the halves are rounded to even again, so
   * height 62 gives 32 with the offset still at 31.
   */
  public BoxSpec createHalfSize() {
    BoxSpec half = new BoxSpec(width/2,height/2,BoxStyle.NoBox,null);
    half.offset = new Offset(0,height/2);
    return half;
  }
  public String getTag() {
    return tag;
  }
  public BoxSpec withScale(ScaleSpec scaleSpec) {
    BoxSpec copy = copy();
    copy.scale = scaleSpec;
    return copy;
  }
  public BoxSpec withLabel(String label) {
    BoxSpec labeled = this.copy();
    labeled.label = label;
    return labeled;
  }
  /**
   * Sets the fields directly, so unlike the constructor it keeps odd sizes.
   */
  public BoxSpec withSize(int widthIn,int heightIn) {
    BoxSpec sized = this.copy();
    sized.width = widthIn;
    sized.height= heightIn;
    return sized;
  }
  public BoxSpec withTag(String tag) {
    BoxSpec tagged = this.copy();
    tagged.tag = tag;
    return tagged;
  }  
  public String toString() {
    return TextUtils2.joinWithUnderscore(width,height,boxStyle,tag,scale,tag,label);
  }
}
