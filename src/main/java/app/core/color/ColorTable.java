package app.core.color;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps colors to values using a map.
 *
 */
public class ColorTable implements ColorMapper {

    /**
     * Source keys are stored opaque; lookups in map() normalize alpha the same way.
     */
    private Map<Integer, Integer> colors = new HashMap<Integer, Integer>();

    @Override
    public int map(int color) {
        Integer ret = colors.get(ColorUtil.toOpaque(color));
        // Unmapped colors pass through unchanged.
        return ret != null ? ret : color;
    }

    public ColorTable put(int srcColor, int dstColor) {
        // The source is made opaque so it matches regardless of alpha; the destination keeps its
        // alpha.
        colors.put(ColorUtil.toOpaque(srcColor), dstColor);
        return this;
    }

    public ColorTable putHex(String srcColor, int dstColor) {
        colors.put(ColorUtil.toOpaque(ColorUtil.parseHex(srcColor)), dstColor);
        return this;
    }

    public ColorTable putHexColor(String srcColor, String dstColor) {
        // The destination is parsed but not made opaque, so "#123456" maps to alpha 0.
        colors.put(ColorUtil.toOpaque(ColorUtil.parseHex(srcColor)), ColorUtil.parseHex(dstColor));
        return this;
    }

}
