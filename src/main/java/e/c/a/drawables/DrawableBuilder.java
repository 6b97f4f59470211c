package e.c.a.drawables;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import javax.microedition.midlet.MIDlet;

import app.R;

/**
 * Sets variations (pressed, focused, disabled) of an icon.
 */
public class DrawableBuilder {
    /**
     * Variants left null are skipped by build(), so their states fall through to a later entry.
     */
    private Drawable disabled;
    private Drawable pressed;
    private Drawable focused;
    private Drawable normal;

    /**
     * Creates a builder.
     *
     * @param normal The default version of the icon.
     */
    public DrawableBuilder(Drawable normal) {
        this.normal = normal;
    }

    /**
     * Adds a version for a state.
     */
    private void addState(StateListDrawable state, Drawable drawable, int... states) {
        // A missing variant adds no entry at all, rather than an entry that draws nothing.
        if (drawable == null) {
            return;
        }

        // With no states given, the entry matches every state and acts as the catch-all.
        state.addState(states, drawable);
    }

    /**
     * A version for the pressed state.
     */
    public DrawableBuilder setPressed(Drawable pressed) {
        this.pressed = pressed;
        return this;
    }

    /**
     * Sets as pressed version the normal icon with {@code R.drawable.highlighted} drawn over it.
     */
    public DrawableBuilder addHighlight() {
        // The highlight is the last layer, so it is drawn over the normal icon. The same normal
        // Drawable instance also serves the normal state.
        setPressed(new LayerDrawable(new Drawable[] {
                this.normal, MIDlet.getContext().getResources().getDrawable(R.drawable.highlighted)
            }));
        return this;
    }

    /**
     * Builds the icon background based on the images and settings provided.
     *
     * @return The combined icon background {@link Drawable}.
     */
    public Drawable build() {
        StateListDrawable state = new StateListDrawable();

        // Order is important.
        addState(state, disabled, -android.R.attr.state_focused, -android.R.attr.state_enabled);
        // StateListDrawable uses the first entry that matches. Pressed comes before focused, so a
        // view that is both shows the pressed variant. The catch-all normal entry must stay last
        // or it hides every entry after it.
        addState(state, pressed, android.R.attr.state_pressed);
        addState(state, focused, android.R.attr.state_focused, android.R.attr.state_enabled);
        addState(state, normal);
        return state;
    }
}
