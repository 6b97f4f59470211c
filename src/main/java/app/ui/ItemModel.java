package app.ui;

/**
 * A position-indexed list of labelled entries with optional images and per-position selection
 * flags, returned as the model by ChoiceItem's controls.
 */
public interface ItemModel {

    abstract void clear();

    abstract boolean isSelected(int pos);

    abstract void insertItem(int pos, String content, BitmapImage image);

    abstract String getLabel(int pos);

    abstract int appendItem(String content, BitmapImage image);

    abstract int getSelectedIndex();

    abstract int size();

    abstract void setSelected(int pos, boolean condition);

}
