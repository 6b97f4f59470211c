package app.util;

import app.ui.ActionLabel;

/**
 * Extra command of an option editor and the action it runs.
 */
public interface Observer {
    ActionLabel getCommand();

    Runnable getAction();
}
