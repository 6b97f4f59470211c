/*
 * Holds the application's color list as a lazily created singleton: fourteen built-in palette
 * colors followed by user colors read from the color.usercolors property. Changes go into
 * userColorList, and rebuildColors copies it into the colors array that getColors hands out.
 * saveColor and removeColor then write the enabled colors back to the property. findColor resolves
 * a color definition either as a '#' text or as an index into this list.
 */
package app.colors;

import java.util.Vector;

import app.color.Color;
import app.core.PropertyManager;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;

public class UserColors
{

    /**
     * Created on the first getInstance call.
     */
    private static UserColors instance;

    public static final Color paletteColor0 = new Color(-1594875664, StringTable.magenta, false);
    public static final Color paletteColor1 = new Color(-1594876157, StringTable.red, false);
    public static final Color paletteColor2 = new Color(-1610612496, StringTable.blue, false);
    public static final Color paletteColor3 = new Color(-1605632252, StringTable.green, false);
    public static final Color paletteColor4 = new Color(-1594232829, StringTable.yellow, false);
    public static final Color paletteColor5 = new Color(-165092, StringTable.orange, false);
    public static final Color paletteColor6 = new Color(-16777216, StringTable.black, false);
    public static final Color paletteColor7 = new Color(-1, StringTable.white, false);
    public static final Color paletteColor8 = new Color(-16735512, StringTable.turquoise, false);
    public static final Color paletteColor9 = new Color(-6694422, StringTable.lightTurquoise, false);
    public static final Color paletteColor10 = new Color(-4856291, StringTable.yellowGreen, false);
    public static final Color paletteColor11 = new Color(-6075996, StringTable.purple, false);
    public static final Color paletteColor12 = new Color(-1610270616, StringTable.darkBlue, false);
    /**
     * This palette entry takes its value from DisplayController2.checkValue, with the top byte
     * forced to 0xff.
     */
    public static final Color paletteColor13 = new Color(DisplayController2.checkValue | 0xff000000,
            StringTable.menu, false);
    public static final Color defaultColor = UserColors.paletteColor0;

    /**
     * Snapshot of userColorList; each rebuild assigns a new array, so arrays returned earlier by
     * getColors keep their old contents.
     */
    private Color[] colors;
    private Vector userColorList = new Vector();

    private UserColors()
    {
        resetColors();
        try
        {
            String userColors = PropertyManager.getInstance().getString("color.usercolors");
            // A missing or empty property leaves just the palette; a load failure is logged and
            // construction still finishes.
            if (userColors != null && userColors.length() > 0) loadUserColors(userColors);
        }
        catch (Exception e)
        {
            Logger2.logErrorDetail("#getUserColors", e);
        }
    }

    private Color colorAt(int index)
    {
        // Indexes past the end give the default color; a negative index throws.
        return index < colors.length ? colors[index] : defaultColor;
    }

    public static UserColors getInstance()
    {
        if (instance == null) instance = new UserColors();
        return instance;
    }

    // Serializes only the user-defined colors
    private String serializeUserColors()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < colors.length; i++)
        {
            Color color = colors[i];
            if (color.enabled) color.appendTo(sb);
        }
        return sb.toString();
    }

    private boolean addIfAbsent(Color color)
    {
        // Duplicates are judged by the Vector's contains, that is by Color.equals.
        if (userColorList.contains(color))
        {
            return false;
        }
        else
        {
            userColorList.addElement(color);
            return true;
        }
    }

    private void addAll(Color[] list)
    {
        for (Color color : list)
        {
            addIfAbsent(color);
        }
        rebuildColors();
    }

    private void resetColors()
    {
        userColorList.removeAllElements();
        // This order becomes the list order, with paletteColor13 placed before paletteColor12.
        addAll(new Color[]
                {
                    paletteColor0, paletteColor1, paletteColor2, paletteColor3, paletteColor4,
                    paletteColor5, paletteColor6, paletteColor7, paletteColor8, paletteColor9,
                    paletteColor10, paletteColor11,  paletteColor13, paletteColor12
                });
    }

    private void loadUserColors(String userColors)
    {
        resetColors();
        // Entries are separated by ';' and each is split at ',' with a limit of 2 into an int
        // value and a name; a malformed entry throws out to the constructor, which logs it.
        String[] colors = TextUtils2.splitString(userColors, ';', 9999);
        for (int i = 0; i < colors.length; i++)
        {
            String[] cl = TextUtils2.splitString(colors[i], ',', 2);
            int cv = Integer.parseInt(cl[0]);
            String cn = cl[1];
            addIfAbsent(new Color(cv, cn));
        }
        // Needed because addIfAbsent only changes userColorList, not the colors array.
        rebuildColors();
    }

    private void rebuildColors()
    {
        String[] names;
        int values[];
        int size = userColorList.size();
        names = new String[size];
        values = new int[size];
        Color[] data = new Color[size];
        for (int i = 0; i < size; i++)
        {
            data[i] = (Color) userColorList.elementAt(i);
        }
        colors = data;
    }

    public Color findColor(String colorDef)
    {
        // A '#' text whose value equals a listed color returns that entry, and any other value
        // gets a new Color named by formatColor; text without '#' must be a decimal index, or
        // parseInt throws.
        if (colorDef.startsWith("#"))
        {
            int colorValue = Color.parseColor(colorDef);
            Color[] colors = getColors();
            for (int i = 0; i < colors.length; i++)
            {
                if (colors[i].value == colorValue)
                {
                    return colors[i];
                }
            }
            return new Color(colorValue, Color.formatColor(colorValue));
        }
        else
        {
            return UserColors.getInstance().colorAt(Integer.parseInt(colorDef));
        }
    }

    public Color[] getColors()
    {
        return colors;
    }

    public boolean saveColor(Color color)
    {
        boolean saved = addIfAbsent(color);
        rebuildColors();
        try
        {
            String ucs = serializeUserColors();
            // The property is written only when at least one enabled color exists, so otherwise
            // the stored text stays as it was.
            if (ucs.length() > 0)
            {
                PropertyManager.getInstance().putString("color.usercolors", ucs);
            }
        }
        catch (Exception e)
        {
            Logger2.logErrorDetail("#setUserColors", e);
        }
        return saved;
    }

    /**
     * Removal also rewrites the stored property.
     */
    public boolean removeColor(Color color)
    {
        // The return value tells whether the color was in the list.
        boolean removed = userColorList.removeElement(color);
        rebuildColors();
        try
        {
            // Unlike saveColor, this writes even an empty text, so removing the last user color
            // stores an empty property.
            PropertyManager.getInstance().putString("color.usercolors", serializeUserColors());
        }
        catch (Exception e)
        {
            Logger2.logErrorDetail("#setUserColors", e);
        }
        return removed;
    }

}
