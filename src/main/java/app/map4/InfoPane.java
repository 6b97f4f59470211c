/*
 * Draws a status header over the map: a title row held in slot 0 of lines and an optional
 * multi-row body in slot 1, each on a GradientPainter background. Text arrives through
 * showNotification or setText, which pick the slot from the level, drop repeats, lay the text out
 * in setLines into lines, lineFonts and lineHeights, and then ask the MapView to redraw with
 * reset3. handleKey is the paint routine and reads only that shared state, and it is synchronized
 * against setLines. When slot 0 is empty, the header falls back to the receiver title, the
 * selected coordinate or the brand and satellite-level icons, driven by updateSelection,
 * setTracking, setSatMode and selectItem.
 */
package app.map4;

import javax.microedition.midlet.MIDlet;

import app.core.IconLoader;
import app.core.PropertyManager;
import app.geo.Coordinate;
import app.geo.Fix;
import app.geo.Receiver;
import geom.Point2d;
import app.location2.CoordFormatter;
import app.location2.LocationProvider;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui.TextPaint;
import app.ui2.DisplayController2;
import app.ui2.GradientPainter;
import app.ui2.InputTarget;
import app.util.BackgroundStyle;
import app.util.BoxSpec;
import java.util.StringTokenizer;
import app.util.Logger;
import app.util.Logger2;
import app.util.MeasureType;
import app.util.ObjectList;
import app.util.OptionSpec;
import app.core.observable.ChangeSupport;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.NotificationSink;

public class InfoPane implements InputTarget, NotificationSink, Logger {

	public static final TextPaint smallFont = DisplayController2.plainFontA;
	public static final TextPaint largeFont = DisplayController2.plainFontB;

	static {
		TextPaint defaultFont = DisplayController2.plainFontC;
	}

	/**
	 * Width of one 'o' per font, used as the average character width when deciding whether a text
	 * fits on one row.
	 */
	private int smallCharWidth = smallFont.charWidth('o');
	private int largeCharWidth = largeFont.charWidth('o');

	private GradientPainter layout = new GradientPainter(false, DisplayController2.started);
	/**
	 * Single reusable array for a one-row header, so short header updates allocate no new array.
	 */
	private String[] firstLine = new String[1];
	/**
	 * Slot 0 is the header row and slot 1 the body; setText maps a level onto a slot with level %
	 * 2, and each slot holds the rows produced by setLines.
	 */
	private String[][] lines = new String[ 2][];
	private TextPaint[] lineFonts = new TextPaint[]{largeFont,largeFont};
	/**
	 * Total pixel height of each slot's rows; the null and wrapping paths of setLines keep slot 0
	 * at least titleHeight.
	 */
	private int[] lineHeights = new int[2];
	private String title = StringTable.searchingSatellitesAlt;
	private MapView display;
	private int width;
	private int maxCharsSmallFont;
	private int maxCharsLargeFont;
	/**
	 * Signed level of the last accepted setText call; together with lastText it filters out
	 * repeated calls.
	 */
	private int lastLevel;
	private int lastGroup; // level of the last notification sent with a negative level
	private boolean noDisplay;
	/**
	 * Pixel offset applied to everything drawn and to the hit area; (0,0) while null.
	 */
	private Point2d mapPoint;
	/**
	 * Quality from updateSelection: -1 for no valid fix, 0 for no quality or an inactive provider,
	 * higher values pick a satellite-level icon; 0 also makes the header show the title.
	 */
	private int lastSelection;
	private Fix selection;
	private boolean satMode;
	private boolean posOnTop ;
	private String lastText;
	private boolean enabled;
	private boolean tracking;
	private int margin;
	private int titleHeight;
	private Coordinate selectedItem;

	public InfoPane(MapView screen) {
		new ChangeSupport<>();
		// Stores the screen width through pointerPressed; this must come before the character
		// limits below, which divide that width.
		pointerPressed(screen.getWidth(), screen.getHeight());
		display = screen;
		// Characters that fit on one row, plus two of slack; for example a 240 px width and an 8
		// px 'o' give 32.
		maxCharsSmallFont = width/smallCharWidth + 2;
		maxCharsLargeFont = width/largeCharWidth + 2;
		lastSelection = -1;     
		BoxSpec box = IconLoader.defaults.header;
		this.margin  = box.width;
		// The title row takes 64% of the header box height, e.g. 50 px gives 32, and slot 0 starts
		// at that height.
		this.titleHeight = (int)(box.height * .64f);
		this.lineHeights[0] = titleHeight;
		// Registers the pos_on_top option with a default of false and reads it at once through
		// log; a failure here is only logged, leaving posOnTop false.
		try {
			PropertyManager pm = PropertyManager.getInstance();
			OptionSpec def = new OptionSpec(MeasureType.DEFAULT, 2, 2, StringTable.positionInfoHeader, StringTable.positionInfoLineHint, OptionSpec.NO_VALIDATOR, this);
			pm.putWithCallback("pos_on_top", "false", def);
			log("pos_on_top");
		} catch (Exception e) {
			Logger2.error("InfoPane init err", e);
		}
		layout.setColor(0xc0e0e0e0);
	}

	/**
	 * Lays out text x into slot line, choosing between a single row and word wrapping, and records
	 * the slot's font and height; a null text empties the slot.
	 */
	private synchronized void setLines(String x, int line, boolean canCheck) {
		if (x == null) {
			lines[line] = null;
			lineHeights[line] = 0;
		} else {
			int len = x.length();
			// Single-row path, taken only when canCheck is set and the text is shorter than the
			// small-font limit; it returns before the titleHeight floor at the end.
			if (canCheck && len < maxCharsSmallFont) {
				if (line == 0) {
					firstLine[0] = x.replace('_', ' ');
					lines[line] = firstLine;
				} else {
					lines[line] = new String[]{x.replace('_', ' ')};
				}
				if (len <= maxCharsLargeFont) {
					// When slot 0 is already in the small font, it keeps that font and height even
					// if the text would fit the large one.
					if (line != 0 || lineFonts[line] != smallFont) {
						lineFonts [line] = largeFont;
						lineHeights [line] = largeFont.getLineHeight();
					}
				} else if (len <= maxCharsSmallFont) {
						lineFonts[line] = smallFont;
						lineHeights[line] = smallFont.getLineHeight();
				} else {
					lines[line] = null;
					lineHeights[line] = 0;
				}
				return;
			} else {
				int lineHeight;
				// Wrap path: texts with at least seven large-font rows' worth of characters switch
				// to the small font; with a 32-character limit that is 224 characters or more.
				if (len/maxCharsLargeFont > 6) {
					lineFonts[line] = smallFont;
					lineHeight = smallFont.getLineHeight();
				} else {
					lineFonts[line] = largeFont;
					lineHeight = largeFont.getLineHeight();
				}
				// Delimiters are returned as tokens, so spaces, hyphens and commas are measured
				// and kept in the rows.
				StringTokenizer st = new StringTokenizer(x.trim(), " -,\n", true);
				StringBuffer line1 = new StringBuffer();
				lineHeights[line] = 0;
				int lineWidth = 0;
				int advance = 0;
				// Usable row width leaves 16 px of the pane width free.
				int aw = width - 16;
				ObjectList<String> lineList = new ObjectList<String>();
				// set when the previous word ended with a <br> tag
				boolean hardBreak = false;
				while (st.hasMoreTokens()) {
					String word = st.nextToken();
					// A trailing <br> is stripped from the word and forces the next token onto a
					// new row through hardBreak.
					boolean breakAfter = word.endsWith("<br>");
					if (breakAfter) {
						word = word.substring(0, word.length() - 4);
					} 
					advance = lineFonts[line].stringWidth(word);
					lineWidth += advance;
					// When adding the token overflows the row, the row built so far is emitted and
					// the token starts the next row with its own width.
					if (lineWidth > aw || hardBreak
							) {
						lineList.add(line1.toString().replace('_', ' '));
						lineHeights[line] += lineHeight;
						line1 = new StringBuffer();
						lineWidth = advance;
					}
					line1.append(word);
					hardBreak = breakAfter;
				}
				// Emits the last partial row; a text of only whitespace therefore produces zero
				// rows.
				if (line1.length() > 0) {
					lineList.add(line1.toString().replace('_', ' '));
					lineHeights[line] += lineHeight;
				}
				lines[line] = new String[lineList.size()];
				lineList.toArray( lines[line] );

				
			}
		}

		// Keeps the header row at least titleHeight tall after a null or wrapped layout.
		if (titleHeight > lineHeights[0]) {
			lineHeights[ 0] = titleHeight;
		}
	}
	
	/**
	 * Re-reads the pos_on_top option into posOnTop; the constructor calls it right after
	 * registering the option.
	 */
	@Override
	public void log(String name) {
		// PropertyManager.contains is true only while the stored value is "true".
		posOnTop  = PropertyManager.getInstance().contains("pos_on_top");
	}

	/**
	 * Only records the pane width used by layout and painting; the height argument is ignored.
	 */
	@Override
	public void pointerPressed(int width, int height) {
		this.width = width;
	}
	@Override
	public boolean pointerReleased(int width, int height) {
		return false;
	}

	/**
	 * Paints the pane and always returns true: a header background first, then either the header
	 * content alone or, when a body exists, a second background under the header holding the body
	 * rows.
	 */
	@Override
	public synchronized boolean handleKey(CanvasGraphics g) {
		String first = null;
		if (lines[0] != null) {
			first = lines[0][0];
		}
		
		int sc = MIDlet.scaleInt(5);
		int y2 = sc;
		int lh = lineHeights[0];
		int xm = 0;
		int ym = 0;
		// Shifts the whole pane by the map point; the header background narrows by twice the x
		// offset so it stays centered.
		if (mapPoint != null) {
			xm = (int)mapPoint.x;
			ym = (int)mapPoint.y;
		}
		layout.paint(g, xm + margin + MIDlet.scaleInt(10), ym + y2, width - 2*margin - MIDlet.scaleInt(20) - 2 * xm, lh);
		int xp = width / 2;
		int larg =largeFont.getLineHeight();
		g.setColor(DisplayController2.checkValue);
		// Header-only case: the first header row if present, else the title when lastSelection is
		// 0, else the selected coordinate when posOnTop, else the brand icon with the
		// satellite-level icon.
		if (lines[1] == null) {
			int y3 = titleHeight;
			TextPaint font = lineFonts[0];
			g.setFont(font);
			if (first != null) {
				g.drawTextAligned(first, xp,  y2 +(y3 - font.getLineHeight())/2 + ym, 17);
			} else if(lastSelection == 0){
				g.drawTextAligned(title, width / 2,  y2 +(y3 - font.getLineHeight())/2 + ym, 17);
			} else if (posOnTop && selectedItem != null) {
				g.setFont(smallFont);
				String info = CoordFormatter.describeWithHeight(selectedItem);
				g.drawTextAligned(info, xp,  sc + sc + (y3 -larg)/2 + ym, 17);
			}			else {
				BitmapImage brandIcon = IconLoader.getIconOrDefault("apemap.png");
				int bx = (width - brandIcon.getWidth())/2;

				g.drawImageAligned(brandIcon, xp, y2 + (y3 - brandIcon.getHeight())/2 + ym, 17);
				drawIcon(g, lastSelection, bx, y3 +  sc + sc);
			}
		} else {
			int totalLineHeight = 0;
			for (int i = 1; i < lines.length; i++) {
				totalLineHeight += lineHeights[i];
			}
			// Adds one sixth of the body height as padding, e.g. 60 px of rows gives a 70 px
			// background.
			int textHeight = totalLineHeight / 6;
			layout.paint(g, sc + xm, sc + sc +  lineHeights[0] + ym, width - sc - sc - 2 * xm, totalLineHeight +  textHeight);
			g.setColor(DisplayController2.checkValue);
			int yf = 0;
			// Walks both slots, advancing yf by each drawn row so the body follows the header.
			for (int i = 0; i < lines.length; i++) {
				if (lines[i] == null) {
					// An empty header slot repeats the header-only fallbacks and still reserves
					// its height.
					if (i == 0) {
						if(lastSelection == 0){
							g.setFont(lineFonts[0]);
							g.drawTextAligned(title, width / 2,  sc + (lineHeights[0] - lineFonts[0].getLineHeight())/2 + ym, 17);
						} else if (posOnTop && selectedItem != null) {
							g.setFont(smallFont);
							String info = CoordFormatter.describeWithHeight(selectedItem);
							int rx = (width - smallFont.stringWidth(info))/2;
							g.drawTextAligned(info, xp,  sc + sc + (lineHeights[0] -larg)/2  + ym, 17);
						}

						else {
						BitmapImage brandIcon = IconLoader.getIconOrDefault("apemap.png");
						int bx = (width - brandIcon.getWidth())/2;
	
						g.drawImageAligned(brandIcon, xp, sc + (lineHeights[0] - brandIcon.getHeight())/2 + ym, 17);
						drawIcon(g, lastSelection, bx, lineHeights[0] + sc + sc  + ym);
						}
						yf += lineHeights[i];
					}
				} else {
					TextPaint font;
					int step = 0;
					for (int j = 0; j < lines[i].length; j++) {
						String line = lines[i][j];
						if (line == null) {
							break;
						}
						font = lineFonts[i];
						g.setFont(font);
						// Header rows are centered and advance by the full slot height; body rows
						// are left-aligned and advance by one font line.
						if (i == 0) {
							if (line != null) {
								g.drawTextAligned(line.trim(), xp,  sc + sc + yf + ym, 17);
							}
							step = lineHeights[i];
						} else {
							g.drawTextAligned(line.trim(), sc + sc + (lineHeights[0]- font.getLineHeight())/2, sc + sc + yf + ym, 20);
							step = font.getLineHeight();
						}
						yf += step;
					}
				}
			}
		}
		return true;
	}

	@Override
	public void showNotification(String x, int level) {
		setText(x, level, true);
	}
	
	@Override
	public boolean isHit(int width,  int height) {
		return false;
	}
	/**
	 * Reports whether a y position lies within the header plus half its height again, shifted by
	 * the map point; e.g. a 32 px header with no offset accepts 0 to 48.
	 */
	public boolean isHit2(int width , int height) {
		int ym = 0;
		if (mapPoint != null) {
			ym = (int)mapPoint.y;
		}
		int t = lineHeights[0]	+ lineHeights[0]/2+ ym;
		return height >= 0 && height <= t;
	}

	/**
	 * Picks the icon for quality v: the map icon when not tracking or v is negative, otherwise the
	 * level-0 to level-4 icon, taken from the _rec set in satellite mode; values above 4 use the
	 * level-0 icon. The icon is centered on x2 and vertically within a box of height y.
	 */
	public void drawIcon(CanvasGraphics g, int v, int x2,  int y) {
		if(!tracking)
			v =-1;
		BitmapImage brandIcon;
		if (satMode) {
			if (v >= 0){
				
				switch(v) {
				case 0:
				default: brandIcon = loadIcon("sat_level_0_rec.svg"); break;
				case 1: brandIcon = loadIcon("sat_level_1_rec.svg"); break;
				case 2: brandIcon = loadIcon("sat_level_2_rec.svg"); break;
				case 3: brandIcon = loadIcon("sat_level_3_rec.svg"); break;
				case 4: brandIcon = loadIcon("sat_level_4_rec.svg"); break;
				}
			}
			else brandIcon = loadIcon("map_level.svg");
		} else
			if (v >= 0) {
				switch(v) {
				case 1: brandIcon = loadIcon("sat_level_1.svg");  break;
				case 2: brandIcon = loadIcon("sat_level_2.svg"); break;
				case 3: brandIcon = loadIcon("sat_level_3.svg"); break;
				case 4: brandIcon = loadIcon("sat_level_4.svg"); break;
				case 0: default: brandIcon = loadIcon("sat_level_0.svg"); break;
				}
			}
			else brandIcon = loadIcon("map_level.svg");
		
		if (brandIcon != null) {

			g.drawImageAligned(brandIcon,  x2 - brandIcon.getWidth()/2 , (y - brandIcon.getHeight())/2 , 17);
		}
	}
	
	public int getHeight(){
		return layout.getHeight() ;
	}

	public BitmapImage loadIcon(String name) {
		return IconLoader.loadIconFor(IconLoader.defaults.label, BackgroundStyle.WHITE, name);
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	

	public Fix getSelection() {
		return selection;
	}

	public String[] getLines(int index) {
		return lines[index];
	}

	public boolean isPosOnTop() {
		return posOnTop;
	}
	public boolean hasLines( int index)
	{
		return lines[index]!=null;
	}

	public boolean isSatMode() {
		return satMode;
	}

	public boolean isTracking() {
		return tracking;
	}

	/**
	 * Stores the coordinate shown in the header when posOnTop is set; it returns null.
	 */
	public int[] selectItem(Coordinate selected) {
		selectedItem = selected;
		return null;
	}

	

	public void setMapPoint(Point2d mapPixel) {
		this.mapPoint = mapPixel;
	}

	public void setSatMode(boolean satMode) {
		this.satMode = satMode;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		lastText = null;
	}

	/**
	 * Turning tracking on asks the location provider for a fresh position; while off, drawIcon
	 * shows the map icon.
	 */
	public void setTracking(boolean tracking) {
		this.tracking = tracking;
		if (tracking) {
			LocationProvider.refreshLocation();
		}

	}
	
	

	/**
	 * Shows a note in the slot chosen by level and asks the map to redraw, unless the call repeats
	 * or belongs to an open group.
	 */
	public void setText(String note, int level, boolean canCheck) {
		// Skips the call when the level and the very same note object both repeat; setEnabled
		// clears lastText so the next non-null note passes.
		if ((level != lastLevel || note != lastText)) {
			lastLevel = level;
			// Only the stored copy is cut to 256 characters; the full note is still laid out.
			if (note != null && note.length() > 256) {
				lastText = note.substring(0, 256);
			} else {
				lastText = note;
			}

			int index;
			// A negative level opens a group at its absolute value, or closes it when the note is
			// null or empty; while a group is open, positive-level calls with that value are
			// dropped. For example setText("a", -1, …) writes slot 1, and a later setText("b", 1,
			// …) is ignored until a level -1 call with an empty note.
			if (level < 0) {
				level *= -1;
				if (note != null && note != "") {
					lastGroup = level;
				} else {
					lastGroup = 0;
				}
			} else if (lastGroup != 0 && lastGroup == level) {
				return;
			}
			// Level 1 writes the body slot and level 2 the header slot.
			index = level%lines.length;
			try {
				if ("ape@map 3.6.4" == note) {
					lines[index] = null;
				} else {
					setLines(note, index, canCheck);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			display.reset3();
		}
	}

	/**
	 * Takes the receiver name as title and the quality of the given fix as level.
	 * 
	 * @param receiver the receiver whose name becomes the title, may be null
	 * @param stateCode the location state
	 * @param active the last fix received, may be null
	 * @return whether the pane has to be repainted
	 */
	public boolean updateSelection(Receiver receiver, int stateCode, Fix active) {
		if (receiver != null) {
			this.title = receiver.getName();
		}
		boolean changed = false;
		// Only state code 1 with a valid position updates the quality; everything else falls
		// through to the reset below.
		if (active != null && stateCode == 1) {
			Coordinate loc = active.getPosition();
			if (loc.isValid()) {
				// With noDisplay set the quality is always 0.
				int quality = noDisplay ? 0 :  active.getQuality();
				if (lastSelection != quality) {
					lastSelection = quality;
					changed = true;
				} 
				// The fix is kept as the selection only when its quality is above 0.
				selection = quality > 0 ? active : null;
					// When tracking with the position shown on top, a changed location replaces
					// the shown coordinate and triggers a redraw, but only once selectItem has set
					// a coordinate.
					if (tracking && posOnTop) {
						if (selectedItem != null && 
								!selectedItem.equals(loc)) {
							selectedItem = loc;
							display.reset3();
						}
					}
			
				
				return changed;	
			}
		} 
		// Always asks for a repaint; lastSelection 0 makes the header show the title, while -1
		// leads to the map icon.
		selection = null;
		// invalid or inactive new location
		lastSelection = !LocationProvider.isInactive(stateCode) ? -1 : 0;
		return true;
	}

	@Override
	public String toString() {
		return "infoPane";
	}

	/**
	 * The widget sizes itself with MIDlet.scaleInt, the density the theme's scale comes from, so the
	 * theme's scale needs no step of its own.
	 */
	public void setScale(float scale) {
	}
}
