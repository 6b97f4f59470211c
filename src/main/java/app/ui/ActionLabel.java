/*
 * A text label that serves its string as a CharSequence and carries a fixed width and height, an
 * optional hint and a selection flag. As a ToggleListener it stores selection changes in a field
 * and passes enable changes to an attached Button. The CharSequence and toString calls all
 * delegate to the wrapped text.
 */
package app.ui;

import android.widget.Button;

public class ActionLabel implements CharSequence, shared.onyx.microedition.lcdui.ToggleListener
{
    int width;
    int height;

    String text;

    public ActionLabel(String text, int width, int height)
    {
        this.text = text;
        this.width = width;
        this.height = height;
    }

    Button button;

    @Override
    public void onEnabled(boolean value)
    {
        // While no button is attached, enable changes are dropped.
        if(button != null)
            button.setEnabled(value);
    }

    private boolean selected;

    @Override
    public void onSelected(boolean value)
    {
        this.selected = value;
    }

    public int getWidth()
    {
        return width;
    }

    @Override
    public char charAt(int index)
    {
        return text.charAt(index);
    }

    private BitmapImage owner;

    public BitmapImage getOwner()
    {
        return owner;
    }

    private String hint;

    public String getHint()
    {
        return hint;
    }

    public String getText()
    {
        return text;
    }

    public int getHeight()
    {
        return height;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }

    @Override
    public int length()
    {
        return text.length();
    }

    @Override
    public CharSequence subSequence(int start, int end)
    {
        return text.subSequence(start, end);
    }

    @Override
    public String toString()
    {
        return text;
    }
}
