/*
 * Callback receiving the label of an acted-upon item together with its widget.
 */
package app.ui;

public interface ActionListener
{
    void onItemAction(ActionLabel item, WidgetContract widget);
}
