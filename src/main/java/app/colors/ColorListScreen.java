/*
 * Lists the colors from UserColors as items painted in their own color and lets the user pick one,
 * delete a user color, or define a new one through a ColorPickerScreen. Subclasses receive the
 * chosen color through onColorPicked after the screen is hidden. Every change to the stored colors
 * is followed by reloadColors, which rebuilds the list from UserColors.
 */
package app.colors;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.LabeledItem;
import app.ui.ListItem;
import app.ui.WidgetContract;

import app.ui2.DisplayController2;

import app.color.Color;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.TextItem;
import shared.onyx.microedition.lcdui.Visualisation;

public abstract class ColorListScreen extends LabeledItem implements ActionListener
{

    private static final ActionLabel addCommand = new ActionLabel(StringTable.newColor, 4, 1);
    /**
     * Shared by every item; onCommand compares by identity to tell deletion from selection.
     */
    private static final ActionLabel deleteCommand = new ActionLabel("x", 8, 99);

    public ColorListScreen()
    {
        super(StringTable.chooseColor, Visualisation.EMPTY);
        addCommand(WidgetContract.DEFAULT_ITEM);
        addCommand(addCommand);
        setCommandListener(this);
        reloadColors();
    }

    private TextItem createColorItem(final Color color)
    {
        TextItem label = new TextItem(color.name)
        {

            @Override
            public void onCommand(ActionLabel button, ListItem item)
            {
                // Any button other than delete counts as picking this color.
                if (button == ColorListScreen.deleteCommand)
                {
                    UserColors.getInstance().removeColor(color);
                    ColorListScreen.this.reloadColors();
                }
                else
                {
                    ColorListScreen.this.hide();
                    ColorListScreen.this.onColorPicked(color);
                }
            }

        };
        ColorItem.applyColor(label, color.value);
        // Only colors with enabled set get a delete button, so the palette colors, built with
        // false, cannot be removed here.
        if (color.enabled) label.addChild(deleteCommand);
        return label;
    }

    private void reloadColors()
    {
        clearItems();
        Color[] colors = UserColors.getInstance().getColors();
        // Items are added from the last color down to the first.
        for (int i = colors.length - 1; i >= 0; i--)
        {
            addItem(createColorItem(colors[i]));
        }
    }

    public void showList()
    {
        applyStyle(null);
    }

    @Override
    public void onItemAction(ActionLabel command, WidgetContract item)
    {
        if (command == WidgetContract.DEFAULT_ITEM)
        {
            hide();
        }
        else if (command == addCommand)
        {
            new ColorPickerScreen()
            {

                @Override
                public void onColorSelected(Color color)
                {
                    // A color defined in the picker is saved, which also writes the stored
                    // property, and then the list is rebuilt.
                    UserColors.getInstance().saveColor(color);
                    ColorListScreen.this.reloadColors();
                }
            }.showPicker();
        }
    }

    @Override
    public void hide()
    {
        updateDialog();
    }

    public abstract void onColorPicked(Color color);

}
