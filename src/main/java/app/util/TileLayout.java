/*
 * Builds a fixed set of BoxSpecs from a few base sizes: tiles and thumbnails are square from their
 * own sizes, and the label, wide and badge boxes derive from row height times a scale factor.
 */
package app.util;

public class TileLayout {
 public BoxSpec tile;
 public BoxSpec header;
 public BoxSpec badge;
 public BoxSpec label;
 public BoxSpec wide;
 public BoxSpec wideLabel;
 public BoxSpec selected;
 public BoxSpec tileInner;
 public BoxSpec tileCentered;
 public BoxSpec thumbnail;
 public BoxSpec icon;
 private TileLayout() {
  
 }
 
 public static TileLayout createLayout(int docIconSize,int tileSize,int headerHeight,int iconSize,int rowHeight,double wideCellScale) {
   TileLayout layout = new TileLayout();
   layout.thumbnail = new BoxSpec(docIconSize,docIconSize,BoxSpec.BoxStyle.Box);     
   layout.tile = new BoxSpec(tileSize,tileSize,BoxSpec.BoxStyle.Box);
   layout.tileCentered = new BoxSpec(tileSize,tileSize,BoxSpec.BoxStyle.NoBoxCenter);

   // 70% of the tile, truncated, then rounded to even; tileSize 50 gives 35 and then 36.
   layout.tileInner = new BoxSpec((int)(0.7*tileSize),(int)(0.7*tileSize),BoxSpec.BoxStyle.NoBoxCenter);
   layout.header = new BoxSpec(docIconSize,headerHeight,BoxSpec.BoxStyle.Box);
   layout.icon = new BoxSpec(iconSize,iconSize,BoxSpec.BoxStyle.Box);
   layout.selected = new BoxSpec(tileSize,tileSize,BoxSpec.BoxStyle.Box); 
   // E.g. rowHeight 40 and scale 1.5 give hSize 60 and wSize 37 (from 37.2), so wideLabel is 38x60
   // after rounding, label 60x60, badge 22x22 from the unrounded 37, and wide 120x120.
   int hSize = (int)(wideCellScale * rowHeight);
   int wSize = (int)(0.62*hSize);
   layout.wideLabel = new BoxSpec(wSize,hSize,BoxSpec.BoxStyle.NoBox);    
   layout.label = new BoxSpec(hSize,hSize,BoxSpec.BoxStyle.NoBox);   
   layout.badge = new BoxSpec((int)(0.6*wSize),(int)(0.6*wSize),BoxSpec.BoxStyle.NoBox);
   layout.wide = new BoxSpec(hSize * 2,hSize*2,BoxSpec.BoxStyle.NoBox);
   @SuppressWarnings("unused")
  BoxSpec pictureBox = new BoxSpec(docIconSize,(int)(docIconSize/1.5F), BoxSpec.BoxStyle.Box);  
   return layout;
 }
}
