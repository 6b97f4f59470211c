/*
 * Declares a single method for attaching an InputHandler to a component.
 */
package app.scene;

import shared.onyx.microedition.lcdui.InputHandler;

public interface SelectionListener {
   void setListener(InputHandler l);
}
