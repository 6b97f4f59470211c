/*
 * Loads icons either from bundled drawables or from absolute file paths. SVG files are rendered to
 * bitmaps sized by a BoxSpec, and other formats are decoded as they are. Rendered icons go into a
 * shared static iconCache whose keys join the file name with the string forms of the box and
 * background style. Point-of-interest icons instead keep their composed images in per-name
 * LayerSet slots held in poiCache. Box-style icons draw an SVG over a background image chosen by
 * the BackgroundStyle, and tagged or labelled boxes add caption text or a half-size overlay.
 * resetCaches swaps in a new POI cache and re-reads the layout defaults, but leaves iconCache as
 * it is.
 */
package app.core;

import app.core.color.ColorMapper;
import app.parse.SvgParser;
import app.resource.ResourceHelper;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui.TextPaint;
import app.util.BackgroundStyle;
import app.util.BoxSpec;
import app.util.BufferedCanvas;
import app.util.Logger2;
import app.util.TileLayout;
import device.info.DeviceInfo;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.midlet.MIDlet;
import shared.onyx.microedition.lcdui.ContentHolder;

public class IconLoader {

    public static BitmapImage parseIcon(InputStream in, String fileName, BoxSpec label) {
        // SVG is detected by a case-insensitive ".svg" suffix and rasterised at the box's size.
        // Every other file is decoded as a bitmap, and the box is ignored.
        if (fileName.toLowerCase().endsWith(".svg")) {
            return SvgParser.parse(in, label.width, label.height, label.getScaledWidth(), fileName).getImage();
        }
        else {
            return BitmapImage.fromStream(in);
        }
    }

    private static TextPaint findFittingFont(CanvasGraphics g, int width, int maxHeight, String text) {
        // Tries at most three font sizes, stepping down by a scaled 2 from a scaled 15 (15, 13, 11
        // before scaling). It keeps the first whose line height and text width fit inside the area
        // less a scaled 1-pixel border on each side, and returns null when none fits.
        int size = MIDlet.scaleInt(15);
        int reduce = MIDlet.scaleInt(2);
        int border = MIDlet.scaleInt(1);
        int maxLabelX = width - 2 * border;
        int maxLabelY = maxHeight - 2 * border;

        for (int loops = 0; loops < 3; loops++) {
            TextPaint font = TextPaint.ofSize(size);
	
            int tagHeight = font.getLineHeight();
            int tagWidth = font.stringWidth(text);
            if (tagHeight <= maxLabelY && tagWidth <= maxLabelX) {
                return font;
            }
            size -= reduce;
        }
        return null;
    }

    private static BitmapImage loadIcon(String name, BoxSpec box) {
        // Always forces the fetch. A missing stream or any exception yields null (the exception's
        // message is logged), and the finally block closes the stream on every path.
        InputStream in = null;
        try {
            in = openStream(name, true);
            if (in != null) {
                return parseIcon(in, name, box);
            }
        }
        catch (Exception e) {
            Logger2.write(e.getMessage());
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    private static String cacheKey(BoxSpec box, BackgroundStyle style, String fileName) {
        // Two requests share a cache entry exactly when the file name and the string forms of box
        // and style concatenate to the same text.
        return fileName + box + style;
    }

    public static BitmapImage getIcon(String fileName) {
        return getIconVariant(fileName, false);
    }

    public static BitmapImage getIconVariant(String fileName, boolean alternative) {
        // as getBoxedIcon: no name, no icon (a tour without a category falls back to its own)
        if (fileName == null) {
            return null;
        }
        BackgroundStyle style = alternative ? BackgroundStyle.GREEN : BackgroundStyle.WHITE;
        BitmapImage icon = getCachedIcon(defaults.tile, style, fileName);
        if (icon == null) {
            icon = loadIconFor(defaults.tile, style, fileName);
            cacheIcon(defaults.tile, style, fileName, icon);
        }
        return icon;
    }

    public static BitmapImage getBoxedIcon(String fileName) {
        if (fileName == null) {
            return null;
        }
        // This always goes through loadIconFor, so the result is cached under a key that includes
        // the scaled box rather than the plain tile.
        return loadIconFor(defaults.tile.withScale(new BoxSpec.ScaleSpec(true, true, 10)), BackgroundStyle.WHITE, fileName);
    }

    public static BitmapImage getIconOrDefault(String name) {
        return loadIconWith(name, true, true, false, false);
    }

    public static BitmapImage getIconOptional(String name, boolean cache) {
        return loadIconWith(name, cache, true, false, false);
    }

    public static BitmapImage loadIconWith(String name, boolean cache, boolean defaultIcon, boolean selected, boolean forceFetch) {
        // The cache key is the bare name, or the name plus "_g" for the selected variant. A
        // selected request therefore never reuses the plain entry and reopens the stream when "_g"
        // is absent.
        InputStream in = null;
        BitmapImage icon = null;
        if (selected) icon = iconCache.get(name + "_g");
        else icon = iconCache.get(name);
        if (icon == null) {
            try {
                in = openStream(name, forceFetch);
                if (in != null) {
                    // Plain icons are parsed at the default icon box and stored under the bare
                    // name when cache is true.
                    icon = parseIcon(in, name, defaults.icon);
                    if (cache) {
                        iconCache.put(name, icon);
                    }
                }
                else if (cache) {
                    if (!defaultIcon) {
                        return null;
                    }
                    // not loaded and not available, try to load dummy
                    icon = loadIconFor(defaults.tile, BackgroundStyle.WHITE, "dummy.svg");
                    if (icon != null) {
                        iconCache.put(name, icon);
                    }
                }
            }
            catch (Exception _e) {
                // After a failure, icon keeps whatever was assigned before the exception, which
                // can be null.
                Logger2.logErrorDetail("#Icon not found! \"" + name + "\"!", _e);
            } finally {
                try {
                    if (in != null) in.close();
                } catch (Exception ignore) {
                }
            }

            // The selected variant is the holder's content when the icon is a ContentHolder.
            // Otherwise it is a blank bitmap of the same size with the icon drawn onto it.
            if (selected && icon != null) {
                BitmapImage icon2;
                if (icon instanceof ContentHolder) icon2 = icon.getContent();
                else icon2 = null;
                if (icon2 == null) {
                    icon2 = BitmapImage.createBlank(icon.getWidth(), icon.getHeight());
                    BufferedCanvas.drawImage(icon2.getCanvas(), icon, 0, 0, 20);
                }

                // The source is recycled only when no cache entry refers to it, so an icon stored
                // under the bare name above survives.
                if (!iconCache.containsValue(icon)) {
                    icon.recycleNow();
                }
                if (cache) iconCache.put(name + "_g", icon2);
                return icon2;
            }
        }
        return icon;
    }

    public static BitmapImage loadIconFor(BoxSpec box, BackgroundStyle bgStyle, String fileName) {
        // Cached path: lookup and store both use the key built from box, style and name.
        return loadIconInternal(box, bgStyle, fileName, true);
    }

    private static BitmapImage loadIconInternal(BoxSpec box, BackgroundStyle bgStyle, String fileName, boolean useCache) {
        // A null style is treated as WHITE before the cache key is built, so null and WHITE share
        // entries.
        if (bgStyle == null) {
            bgStyle = BackgroundStyle.WHITE;
        }

        BitmapImage icon = null;
        if (useCache) {
            icon = getCachedIcon(box, bgStyle, fileName);
        }
        if (icon == null) {
            if (box.boxStyle == BoxSpec.BoxStyle.Box) {
                // The background is loaded with relative scale cleared and the foreground rendered
                // with absolute scale cleared, so the two images can differ in size.
                icon = (loadIcon(bgStyle.getImageName(), BoxSpec.clearRelativeScale(box)));
                BitmapImage icon2 = renderSvg(fileName, bgStyle.getFill(), BoxSpec.clearAbsoluteScale(box));
                if (icon2 == null) {
                    // When the SVG cannot be rendered (for example a non-SVG name), the plain icon
                    // or dummy is returned without the background.
                    icon = getIconOrDefault(fileName);
                }
                else {
                    if (icon != null) {
                        // The foreground is centred on the background. For example, a 48-wide
                        // background and a 32-wide foreground give dx = (48 - 32) / 2 = 8.
                        int dx = (int) (((float) icon.getWidth() - icon2.getWidth()) / 2f);
                        int dy = (int) (((float) icon.getHeight() - icon2.getHeight()) / 2f);
                        icon.getCanvas().drawImageAligned(icon2, dx, dy, 20);
                        icon2.recycleNow();
                    }
                }
            }
            else {
                icon = renderSvg(fileName, bgStyle.getFill(), box);
            }
            // Only non-null results are stored, through cacheIcon.
            if (useCache) {
                cacheIcon(box, bgStyle, fileName, icon);
            }
        }
        return icon;
    }

    public static byte[] readBytes(String fileName, boolean forceFetch) throws IOException {
        // Reads 512-byte chunks until read returns -1. Returns null when the file cannot be
        // opened.
        InputStream in = openStream(fileName, forceFetch);
        if (in != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            int len;
            while ((len = in.read(chunk)) >= 0) {
                out.write(chunk, 0, len);
            }
            in.close();
            return out.toByteArray();
        }
        return null;
    }

    private static BitmapImage getCachedIcon(BoxSpec box, BackgroundStyle bgStyle, String name) {
        String key = cacheKey(box, bgStyle, name);
        return iconCache.get(key);
    }

    public static InputStream openStream(String fileName, boolean explicitlyEnabled) throws IOException {
        // Names that do not start with '/' (including names with a slash later on) are opened as
        // drawables. A leading '/' opens a read-mode file connection, and the result is null when
        // that file does not exist.
        if (fileName.indexOf('/') != 0) {
            return ResourceHelper.openDrawable(fileName, explicitlyEnabled);
        }
        else {
            javax.microedition.io.file.FileConnection conn = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open(fileName, 1);
            if (conn.exists()) {
                return conn.openInputStream();
            }
            return null;
        }
    }

    public static BitmapImage getMapIcon(boolean singleAtlas, boolean write, boolean opened, boolean hasAddress) {
        BoxSpec box = defaults.tile;
        // When hasAddress is set, the tile gains a "newovl.svg" label overlay. write chooses a
        // WHITE background, otherwise GREY.
        if (hasAddress) {
            box = box.withLabel("newovl.svg");
        }

        if (singleAtlas) {
            if (write) {
                return loadIconFor(box, BackgroundStyle.WHITE, "atlas.svg");
            }
            else {
                return loadIconFor(box, BackgroundStyle.GREY, "atlas.svg");
            }
        }
        else {
            BackgroundStyle bgStyle = write ? BackgroundStyle.WHITE : BackgroundStyle.GREY;
            if (opened) {
                return loadIconFor(box, bgStyle, "map_open.svg");
            }
            else {
                return loadIconFor(box, bgStyle, "map.svg");
            }
        }
    }

    public static synchronized BitmapImage getPoiIcon(String pointName, boolean active, boolean selected) {
        // A null name skips the per-name slot store and falls through to the cached generic POI
        // icon.
        if (pointName == null) {
            return buildPoiIcon(null, active, selected);
        }

        LayerSet label = poiCache.get(pointName);
        // Each name gets one LayerSet, kept until resetCaches, so its composed variants are built
        // only once.
        if (label == null) {
            label = new LayerSet(pointName);
            poiCache.put(pointName, label);
        }

        return buildPoiIcon(label, active, selected);
    }

    public static synchronized BitmapImage getPoiIconSimple(String pointName, boolean active) {
        return getPoiIcon(pointName, active, false);
    }

    private static BitmapImage buildPoiIcon(LayerSet label, boolean active, boolean selected) {
        // The file name follows the flags. For example, active and selected give
        // "poi_selected_disabled.svg", and inactive and unselected give "poi.svg".
        String fileName = active ? "poi_selected" : "poi";
        if (selected) fileName += "_disabled";
        fileName += ".svg";

        if (label != null) {
            ImageSlot slot = label.select(active, selected);
            if (slot.image != null) return slot.image;

            if (label.name != null) {
                // Both images bypass iconCache because the composed result is kept in the slot.
                // Drawing the badge onto a shared cached bitmap would alter it.
                BitmapImage icon = IconLoader.loadIconInternal(defaults.wideLabel, BackgroundStyle.WHITE, fileName, false);
                BitmapImage iconx = IconLoader.loadIconInternal(defaults.badge, BackgroundStyle.WHITE_ON_BLUE, label.name, false);
                if (icon != null && iconx != null) {
                    CanvasGraphics g = icon.getCanvas();
                    // The badge is centred horizontally and moved down by the same amount. A
                    // 60-wide label with a 40-wide badge puts it at (10, 10).
                    int dx = (icon.getWidth() - iconx.getWidth()) / 2;
                    g.drawImageAligned(iconx, dx, dx, 20);
                }

                // A null result is stored too, so the next call retries the composition.
                return slot.image = icon;
            }
        }

        return loadIconFor(defaults.wideLabel, BackgroundStyle.WHITE, fileName);
    }

    private static BitmapImage renderSvg(String fileName, ColorMapper fill, BoxSpec box) {
        // Only ".svg" names are rendered. Any other name, a missing stream or any exception gives
        // null, and exceptions are swallowed silently.
        if (fileName != null && fileName.toLowerCase().endsWith(".svg")) {
            InputStream in = null;
            try {
                in = openStream(fileName, true);
                if (in != null) {
                    SvgParser.Mode mode = SvgParser.Mode.Default;
                    if (box.boxStyle == BoxSpec.BoxStyle.NoBoxCenter) {
                        mode = SvgParser.Mode.Center;
                    }
                    else {
                        if (box.boxStyle == BoxSpec.BoxStyle.NoBoxScaleFill) {
                            mode = SvgParser.Mode.ScaleFill;
                        }
					}

                    if (box.getTag() != null) {
                        // With a tag, the graphic takes the top 75% of the box. For a 64x64 box, a
                        // 48x48 image is drawn at dx = 8, and the tag text is fitted into the
                        // 16-pixel strip below.
                        BitmapImage root = BitmapImage.create(box.width, box.height, true);
                        int imageWidth = (int) (box.width*0.75f);
                        int imageHeight = (int) (box.height*0.75f);
                        BitmapImage img = SvgParser.parseScaled(in, imageWidth, imageHeight, fill, mode, box.getScaledWidth(), fileName).getImage();
                        CanvasGraphics g = root.getCanvas();

                        int dx = (box.width - imageWidth) / 2;
                        g.drawImageAligned(img, dx, 0, 20);

                        g.setRegion(255, 255, 255, 255);
                        TextPaint font = findFittingFont(g, box.width, box.height - imageHeight, box.getTag());
                        if (font != null) {
                            int tagHeight = font.getLineHeight();
                            g.setFont(font);
                            // Centres the text vertically in the strip. With a 12-pixel line, the
                            // offset is (64 - 48 - 12) / 2 = 2, and the text sits at y = 64 - 12 -
                            // 2 = 50.
                            dx = (box.height - imageHeight - tagHeight) / 2;
                            g.drawTextAligned(box.getTag(), box.width / 2, box.height - tagHeight - dx, 17);
                        }
                        return root;
                    }
                    else {
                        BitmapImage sized = SvgParser.parseScaled(in, box.width, box.height, fill, mode, box.getScaledWidth(), fileName).getImage();
                        if (box.getLabel() != null) {
                            // The label is rendered recursively with no fill into a half-size box
                            // and drawn at that box's own offset over the full-size graphic.
                            BoxSpec label = box.createHalfSize();
                            BitmapImage root = BitmapImage.create(box.width, box.height, true);
                            CanvasGraphics g = root.getCanvas();
                            g.drawImageAligned(sized, 0, 0, 20);		
                            BitmapImage labelImage = renderSvg(box.getLabel(), null, label);
                            g.drawImageAligned(labelImage, label.getOffset().getX(), label.getOffset().getY(), 20);
                            return root;
                        }
                        else {
                            return sized;
                        }
                    }
                }
            }
            catch (Exception e) {
            } finally {
                try {
                    if (in != null) in.close();
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }

    private static void cacheIcon(BoxSpec box, BackgroundStyle bgStyle, String name, BitmapImage icon) {
        String key = cacheKey(box, bgStyle, name);
        // Null icons are skipped, so failed loads are not remembered.
        if (icon != null) {
            iconCache.put(key, icon);
        }
    }

    public static void resetCaches() {
        // iconCache is left untouched, so entries built with the old default boxes stay reachable
        // under their old keys.
        poiCache = new Hashtable<String, LayerSet>();
        defaults = DeviceInfo.instance.getViewport();
    }

    /**
     * Shared by every loader path. Keys are either a bare name, a name plus "_g", or cacheKey's
     * concatenation.
     */
    private static Hashtable<String, BitmapImage> iconCache = new Hashtable<String, BitmapImage>();
    private static Hashtable<String, LayerSet> poiCache = new Hashtable<String, LayerSet>();
    /**
     * Publicly assignable. Every default box used above is read from it at call time.
     */
    public static TileLayout defaults = DeviceInfo.instance.getViewport();
}
