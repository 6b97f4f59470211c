/*
 * Chooses which dialog actions become AlertDialog buttons and wires their clicks to an
 * ActionListener. filterItems keeps actions by their getWidth value against optional remove and
 * include lists, then orders them by getHeight, highest first. setupDialogButtons calls it with
 * include {1}, hides the positive and negative buttons, and shows one or two of them for the top
 * actions. With more than two actions, the negative button becomes an options button, and the
 * actions left over are returned as overflow.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import java.util.Vector;

import app.util.ObjectList;
import app.util.ValueComparator;

import shared.onyx.lang.StringTable;

public final class DialogHelper {

    /**
     * Keeps each action whose getWidth is not in remove and, when include is given, is in include.
     * A null remove drops nothing, and a null include keeps everything not removed. The kept
     * actions are then sorted by getHeight.
     */
    public static ObjectList<ActionLabel> filterItems(Vector<ActionLabel> items, int[] remove, int[] include) {
        ObjectList<ActionLabel> old = new ObjectList<ActionLabel>();
        Vector<ActionLabel> buttons = items;
        for (ActionLabel b : buttons) {
            if (!contains(remove, b.getWidth())) {
                if (include == null || contains(include, b.getWidth())) {
                    old.add(b);
                }
            }
        }
        old.sortBy(new ValueComparator() {

            @Override
            public int compare(Object o1, Object o2) {
                ActionLabel ol1 = (ActionLabel) o1;
                ActionLabel ol2 = (ActionLabel) o2;
                // Subtracting the first height from the second gives descending order, e.g.
                // heights 1, 5, 3 sort to 5, 3, 1.
                return ol2.getHeight() - ol1.getHeight();
            }
        });
        return old;
    }

    /**
     * A null array contains nothing, so a null remove list filters out no action.
     */
    private static boolean contains(int[] remove, int w) {
        if (remove == null) {
            return false;
        }
        for (int r : remove) {
            if (r == w) {
                return true;
            }
        }
        return false;
    }

    public static Vector<ActionLabel> setupDialogButtons(AlertDialog dialog, Vector<ActionLabel> actions, ActionLabel singleChoice, final ActionListener listener) {

        // Only actions whose getWidth is 1 are candidates for buttons; singleChoice is used only
        // when none qualify.
        ObjectList<ActionLabel> filtered = filterItems(actions, null, new int[] { 1 });
        if (filtered.size() == 0 && singleChoice != null) {
            filtered.add(singleChoice);
        }

        if (filtered.size() > 0) {
            // register placeholder buttons, their text and listeners are replaced below
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "NotUsed", (DialogInterface.OnClickListener) null);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NotUsed", (DialogInterface.OnClickListener) null);
        }

        // getButton can return null when the dialog has no such button, so every use below checks
        // for null.
        Button[] buttons = new Button[] { dialog.getButton(AlertDialog.BUTTON_POSITIVE), dialog.getButton(AlertDialog.BUTTON_NEGATIVE) };

        for (Button b : buttons) {
            if (b != null) {
                b.setVisibility(View.INVISIBLE);
            }
        }

        // Up to two actions get one button each. With three or more, only the first gets the
        // positive button and the negative becomes an options button, e.g. four actions give size
        // 1 and three overflow actions.
        int size = filtered.size() <= 2 ? filtered.size() : 1;
        for (int i = 0; i < size; i++) {
            final ActionLabel label = filtered.elementAt(i);
            configureButton(buttons[i], label.getText(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemAction(label, null);
                }
            });
        }
        Vector<ActionLabel> overflow = new Vector<ActionLabel>();
        if (size < filtered.size()) {
            for (int i = size; i < filtered.size(); i++) {
                final ActionLabel label = filtered.get(i);
                overflow.add(label);
            }
            // The options button reports a null label to the listener, while action buttons pass
            // their own label.
            configureButton(buttons[1], StringTable.optionsLabel, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemAction(null, null);

                }
            });
        }

        return overflow;
    }

    /**
     * Does nothing for a null button; otherwise it makes the button visible again after
     * setupDialogButtons hid it.
     */
    private static void configureButton(Button dialogButton, String string, View.OnClickListener onClickListener) {
        if (dialogButton != null) {
            dialogButton.setVisibility(View.VISIBLE);
            dialogButton.setText(string);
            dialogButton.setOnClickListener(onClickListener);
        }
    }

}
