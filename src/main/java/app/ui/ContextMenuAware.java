/*
 * Marker interface that adds nothing to Android's context-menu creation callback.
 */
package app.ui;

import android.view.View;

public interface ContextMenuAware extends View.OnCreateContextMenuListener
{

}
