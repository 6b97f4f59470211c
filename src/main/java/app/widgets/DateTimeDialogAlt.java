/*
 * Empty subclass of MainScreen that adds no members of its own.
 */
package app.widgets;

import app.screens.MainScreen;

public class DateTimeDialogAlt extends MainScreen  {

}
