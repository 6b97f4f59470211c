package shared.onyx.microedition.lcdui;

/**
 * Implementations provide a z-order position for rendering layers.
 */
public interface LayeredItem {
    boolean isVisible();

    /**
     * This gives the rendering z-order position.
     */
    int getLayerZPosition();
}
