/*
 * Contract for a widget that is sized, activated, anchored by Marker, focused, shown or hidden,
 * and identified.
 */
package shared.onyx.microedition.lcdui;

public interface Widget {
    void setBounds(int maxWidth, int maxHeight);

    void activate();

    void setAnchor(Marker anchor);

    void setFocused(boolean focused);

    void hide();

    void show();

    int getVisibleMode();

    String getWidgetId();
}
