/*
 * Builds drawables from mixed inputs. combine maps each item through toDrawable, where a Drawable
 * passes through and an Integer is loaded as a resource through the MIDlet context. It returns a
 * single result as is and stacks several in a LayerDrawable, the first item at the bottom.
 */
package e.c.a.drawables;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import app.util.CollectionUtils;
import app.util.Mapper;
import app.util.ObjectList;

import javax.microedition.midlet.MIDlet;

public final class Drawables {

    /**
     * Combines icons.
     *
     * @param items The icons to combine.
     *
     * @return A {@link Drawable} object that displays the icons on top of each other.
     */
    public static Drawable combine(final Object... items) {
        ObjectList<Drawable> drawables = CollectionUtils.mapToList(items, true, new Mapper<Object, Drawable>() {

                @Override
                public Drawable map(final Object obj) {
                    return Drawables.toDrawable(obj);
                }
            });

        // A single drawable is returned unwrapped; any other count, including zero, becomes a
        // LayerDrawable.
        if (drawables.size() == 1) {
            return drawables.get(0);
        } else {
            Drawable[] array = new Drawable[drawables.size()];
            drawables.toArray(array);
            return new LayerDrawable(array);
        }
    }

    /**
     * Any item that is neither null nor a Drawable is cast to Integer, so other types throw
     * ClassCastException here.
     */
    private static Drawable toDrawable(final Object obj) {
        if (obj == null) {
            return null;
        } else if (obj instanceof Drawable) {
            return (Drawable)obj;
        } else {
            return fromResource((Integer)obj);
        }
    }

    public static Drawable fromResource(final int id) {
        return MIDlet.getContext().getResources().getDrawable(id);
    }
}
