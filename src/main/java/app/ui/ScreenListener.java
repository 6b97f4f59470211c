package app.ui;

/**
 * Callback that CommandScreen.onClick2 invokes with its active screen.
 */
public interface ScreenListener {
    void onScreenChanged(ListItem active);
}
