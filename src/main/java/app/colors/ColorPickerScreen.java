/*
 * Lets the user build a color from red, green, blue and alpha choice lists in steps of 10 percent
 * plus a name, previewing it in a ColorItem swatch. onScreenChanged keeps the two in step: a
 * change of the swatch moves the lists to the nearest percentages, while any other change rebuilds
 * the swatch color from the lists and the name. showPicker remembers the current screen so hide
 * can return to it. Saving hides the picker before passing the swatch color to onColorSelected.
 */
package app.colors;

import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.ListItem;
import app.ui.ScreenListener;
import app.ui.TextInputItem;
import app.ui.WidgetContract;

import app.ui2.DisplayController2;

import app.color.Color;
import app.util.Logger2;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemGroup;

public abstract class ColorPickerScreen extends ActionDialog implements ActionListener,
        ScreenListener
{

    private static final ActionLabel SAVE_ACTION = new ActionLabel(StringTable.save, 4, 1);
    /**
     * Set by showPicker and restored by hide; hide before showPicker passes null to setCurrent.
     */
    private WidgetContract previousDisplay;
    /**
     * Keeps onScreenChanged from being processed again while it is itself changing the sliders and
     * the swatch.
     */
    private boolean updating;
    private ChoiceItem redSlider;
    private ChoiceItem greenSlider;
    private ChoiceItem blueSlider;
    private ChoiceItem alphaSlider;
    private ColorItem swatch;
    private TextInputItem nameField;

    public ColorPickerScreen()
    {
        super(StringTable.defineColor);
        addCommand(WidgetContract.DEFAULT_ITEM);
        addCommand(SAVE_ACTION);
        setCommandListener(this);
        setItemConfig(this);
        // Labels 0, 10, ..., 100; these labels are parsed back into percentages.
        String[] percents = new String[11];
        for (int i = 0; i < 11; i++)
        {
            percents[i] = "" + i * 10;
        }
        redSlider = new ChoiceItem(StringTable.red, 4, percents, null);
        greenSlider = new ChoiceItem(StringTable.green, 4, percents, null);
        blueSlider = new ChoiceItem(StringTable.blue, 4, percents, null);
        alphaSlider = new ChoiceItem("%", 4, percents, null);
        ItemGroup.ofFour(redSlider, greenSlider, blueSlider, alphaSlider).attachTo(this);
        swatch = new ColorItem(StringTable.currentColor, null);
        addItem(swatch);
        nameField = new TextInputItem(StringTable.colorName, "", 50, 1);
        addItem(nameField);
        // Syncs the sliders with the swatch's starting color.
        onScreenChanged(swatch);
    }

    public void showPicker()
    {
        previousDisplay = DisplayController2.getScreen().getActiveScreen();
        DisplayController2.getScreen().setCurrent(this);
    }

    @Override
    public void onItemAction(ActionLabel editCommand, WidgetContract commandItem)
    {
        if (editCommand == WidgetContract.DEFAULT_ITEM)
        {
            hide();
        }
        else if (editCommand == SAVE_ACTION)
        {
            // The picker is hidden before the subclass receives the color.
            hide();
            onColorSelected(swatch.getColor());
        }
    }

    @Override
    public void hide()
    {
        DisplayController2.getScreen().setCurrent(previousDisplay);
    }

    @Override
    public void onScreenChanged(ListItem item)
    {
        if (updating) return;
        try
        {
            updating = true;
            if (item == swatch)
            {
                Color color = swatch.getColor();
                // The swatch is reset to a new Color with the same value and name before the
                // sliders follow it.
                swatch.setColor(new Color(color.value, color.name));
                setSliderValue(redSlider, color.getRed());
                setSliderValue(greenSlider, color.getGreen());
                setSliderValue(blueSlider, color.getBlue());
                setSliderValue(alphaSlider, color.getAlpha());
            }
            else
            {
                String name = nameField.getEditText();
                // An empty name falls back to the new-color text.
                if (name == null || name.length() == 0) name = StringTable.newColor;
                // Each percentage maps to 0..255 by integer division, e.g. a label of 70 gives 70
                // * 255 / 100 = 178.
                int red = Integer.parseInt(redSlider.getLabel(redSlider.getSelectedIndex())) * 255
                        / 100;
                int green = Integer.parseInt(greenSlider.getLabel(greenSlider.getSelectedIndex()))
                        * 255 / 100;
                int blue = Integer.parseInt(blueSlider.getLabel(blueSlider.getSelectedIndex()))
                        * 255 / 100;
                int alpha = Integer.parseInt(blueSlider.getLabel(alphaSlider.getSelectedIndex()))
                        * 255 / 100;
                int value = Color.packColor(red, green, blue, alpha);
                swatch.setColor(new Color(value, name));
            }
        }
        catch (Exception ex)
        {
            // Parse or color errors are logged and the swatch keeps its previous color; the
            // finally block clears the guard either way.
            Logger2.error("#ColorChanged", ex);
        }
        finally
        {
            updating = false;
        }
    }

    // Selects the percentage entry closest to the given 0..255 channel value
    private static void setSliderValue(ChoiceItem slider, int value)
    {
        // E.g. 178 gives 69 percent, whose nearest label is 70 at index 7; on equal distance the
        // lower index wins because only a strictly smaller distance replaces it, so 5 percent
        // selects 0.
        int percent = value * 100 / 255;
        int index = -1;
        int min = 9999;
        for (int i = 0, size = slider.size(); i < size; i++)
        {
            int weight = percent - Integer.parseInt(slider.getLabel(i));
            if (weight < 0) weight *= -1;
            if (weight < min)
            {
                index = i;
                min = weight;
            }
        }
        // index stays -1 only for an empty list, which leaves the selection untouched.
        if (index >= 0)
        {
            slider.setSelected(index, true);
        }
    }

    public abstract void onColorSelected(Color color);

}
