/*
 * A titled item-model control backed by an Android Spinner and a ListItemAdapter that stores the
 * items. selectedIndex mirrors the current choice, and a user selection calls onClick2 only when
 * the index changes. setSelected records the index at once and moves the spinner in a runnable
 * posted to the view. A long press opens the menu holder's context menu, and setHighlighted
 * redraws the combo background and text color for the enabled state.
 */
package app.ui.control;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.ui.ActionDialog;
import app.ui.BitmapImage;
import app.ui.ItemModel;
import app.ui.ListItemAdapter;
import app.ui.TitledPanel;

import e.c.a.drawables.ArrowIcon;
import e.c.a.drawables.DrawableBuilder;
import e.c.a.drawables.Drawables;

import app.R;

import javax.microedition.midlet.MIDlet;

public class SpinnerControl extends TitledPanel<Spinner> implements ItemModel {
    private ListItemAdapter adapter = null;
    /**
     * Defaults to 0, so a selection event for position 0 is ignored until another position has
     * been chosen.
     */
    private int selectedIndex;

    public SpinnerControl(String text) {
        super(text);
        Spinner spinner = new Spinner(MIDlet.getContext());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The comparison also absorbs the event echoed back after setSelected, because the
                // index is stored before the spinner reports it.
                if (i != selectedIndex) {
                    selectedIndex = i;
                    onClick2();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ActionDialog dlg = getMenuHolder();
                if (dlg != null) {
                    dlg.updateFocus(view);
                    dlg.showContextMenu(false);
                }
                // Returning true consumes the long press even when there is no menu holder.
                return true;
            }
        });
        adapter = new ListItemAdapter(spinner.getContext(), spinner);
        spinner.setAdapter(adapter);
        if (spinner.getBackground() != null)
            spinner.getBackground().setAlpha(0xd9);
        spinner.setMinimumHeight(MIDlet.scaleInt(36));
        spinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        setContentView(spinner);
        // Applies the enabled background, arrow tint and text color once at construction.
        setHighlighted(true);
    }

    public static Drawable createBackground(boolean enabled, int color) {
        Drawable base = Drawables.combine(enabled ? R.drawable.combobg : R.drawable.combobg_inactive, new ArrowIcon(color));
        DrawableBuilder b = new DrawableBuilder(base);
        b.addHighlight();
        return b.build();
    }

    @Override
    protected View createContentView() {
        // Returns null because the spinner is installed with setContentView in the constructor.
        return null;
    }

    @Override
    public void clear() {
        adapter.clearItems();
    }

    @Override
    public boolean isSelected(int i) {
        return selectedIndex == i;
    }

    @Override
    public void insertItem(int index, String value, BitmapImage img) {
        adapter.setItem(index, value, img);
    }

    @Override
    public String getLabel(int index) {
        // The label is the id of the adapter item at that index; the index is not range-checked
        // here.
        return adapter.items.get(index).getId();
    }

    @Override
    public int appendItem(String item, BitmapImage img) {
        return adapter.addItem(item, img);
    }

    @Override
    public void setHighlighted(boolean enabled) {
        super.setHighlighted(enabled);
        getContentView().setEnabled(enabled);
        // The arrow icon is tinted with the current foreground color, and the background is the
        // active or inactive variant chosen by isSelectable.
        getContentView().setBackgroundDrawable(createBackground(isSelectable(), getForegroundColor()));
        adapter.setTextColor(getForegroundColor());
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int size() {
        return adapter.items.size();
    }

    @Override
    public String toString() {
        return getTitle();
    }

    @Override
    public void setSelected(int idx, boolean value) {
        // The index is stored as given and applied to the spinner only when the posted runnable
        // runs, while isSelected and getSelectedIndex already return the new value before then.
        selectedIndex = idx;
        getContentView().post(new Runnable() {
            @Override
            public void run() {
                getContentView().setSelection(selectedIndex);
            }
        });
    }
}
