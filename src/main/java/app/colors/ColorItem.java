/*
 * Shows a Color as a clickable item whose background is the color and whose text is its name;
 * clicking opens a ColorListScreen, and the color picked there replaces the current one.
 */
package app.colors;

import app.ui.ItemCommandListener;
import app.ui.ListItem;

import app.color.Color;

import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.IntSink;
import shared.onyx.microedition.lcdui.SinkCast;

public class ColorItem extends ActionWidget implements ItemCommandListener
{

    private Color color;

    public ColorItem(String label, Color color)
    {
        super(label, "");
        // A null color falls back to UserColors.defaultColor.
        setColor(color == null ? UserColors.defaultColor : color);
        setBackgroundVisible(true);
    }

    // Paints the item in the color and picks black or white text for contrast
    static void applyColor(ListItem item, int color)
    {
        final IntSink s = SinkCast.asIntSink(item);
        // Items that cannot be cast to an IntSink are left unchanged.
        if (s == null) return;
        s.setCount(color);
        // bri sums the low three bytes, 0 to 765, and black text is chosen only above 715; e.g.
        // channels of 240 each give 720 and black text, 230 each give 690 and white text.
        int bri = (color >> 0 & 0x00000000ff) + (color >> 8 & 0x0000000000ff)
                + (color >> 16 & 0x000000000000ff);
        int text = 255 * 3 - bri < 50 ? 0xFF000000 : 0xFFFFFFFF;
        s.setIndex(text);
    }

    @Override
    protected void onAction()
    {
        new ColorListScreen()
        {

            @Override
            public void onColorPicked(Color color)
            {
                ColorItem.this.setColor(color);
            }
        }.showList();
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
        setText2(color.name);
        applyColor(this, color.value);
        onClick2();
    }

}
