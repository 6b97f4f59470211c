/*
 * Adapts one object that must be both an ItemModel and a ListItem so it can be used as a ListItem.
 * A null target raises a RuntimeException. A target that is not a ListItem fails the cast in the
 * constructor with a ClassCastException. A CommandScreen target gets this wrapper as its parent.
 * setSelected alone adds its own range check before delegating; every other method passes its call
 * straight through.
 */
package app.ui.control;

import android.view.View;

import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.BitmapImage;
import app.ui.CommandScreen;
import app.ui.ItemCommandListener;
import app.ui.ItemModel;
import app.ui.ListItem;
import app.ui.ScreenListener;

import java.util.Vector;

// Forwards list-item calls to the wrapped item and item-model calls to the same object as a model
public class ControlWrapper extends ListItem implements ItemModel {
    /**
     * The same object as target, viewed as a ListItem.
     */
    private ListItem base;
    private ItemModel target;

    public ControlWrapper(ItemModel target) {
        if (target == null)
            throw new RuntimeException("target==null!");
        this.target = target;
        this.base = (ListItem) target;
        if (base instanceof CommandScreen) {
            ((CommandScreen) base).setParent(this);
        }
    }

    @Override
    public void setIndent(int i) {
        base.setIndent(i);
    }

    @Override
    public void clear() {
        target.clear();
    }

    @Override
    public boolean isSelected(int i) {
        return target.isSelected(i);
    }

    @Override
    public void addChild(ActionLabel label) {
        base.addChild(label);
    }

    @Override
    public Vector<ActionLabel> getChildren() {
        return base.getChildren();
    }

    @Override
    public ItemCommandListener getListener() {
        return base.getListener();
    }

    @Override
    public void insertItem(int index, String value, BitmapImage img) {
        target.insertItem(index, value, img);
    }

    @Override
    public String getLabel(int index) {
        return target.getLabel(index);
    }

    @Override
    public View getView() {
        return base.getView();
    }

    @Override
    public int appendItem(String item, BitmapImage img) {
        return target.appendItem(item, img);
    }

    @Override
    public boolean isSelectable() {
        return base.isSelectable();
    }

    @Override
    public void onClick2() {
        base.onClick2();
    }

    @Override
    public void setStyle(ActionDialog style) {
        base.setStyle(style);
    }

    @Override
    public void setHighlighted(boolean value) {
        base.setHighlighted(value);
    }

    @Override
    public int getSelectedIndex() {
        return target.getSelectedIndex();
    }

    @Override
    public int size() {
        return target.size();
    }

    @Override
    public void setSelected(int i, boolean b) {
        // An out-of-range index is dropped silently; with 3 items, setSelected(3, true) and
        // setSelected(-1, true) do nothing.
        if (i >= 0 && i < size())
            target.setSelected(i, b);
    }

    @Override
    public void setItemListener(ItemCommandListener cmd) {
        base.setItemListener(cmd);
    }

    @Override
    public void setClickListener(ScreenListener click) {
        base.setClickListener(click);
    }
}
