package app.menu3;

import app.menu2.MenuEntry;
import app.ui2.DisplayController2;

/**
 * An entry type whose static block exists to force initialisation of the display controller.
 */
public class MenuHelper extends MenuBase implements MenuEntry {
    
    static {
        // reading the field makes sure DisplayController2 is initialised first
        int value = DisplayController2.checkValue;
    }
    
    /**
     * Calling this only triggers loading of the class.
     */
    public static void initialize() {
    }


}
