package app.ui;

/**
 * Receives a triggered command together with the list item it was fired for.
 */
public interface ItemCommandListener {
    public void onCommand(ActionLabel cmd, ListItem item);
}
