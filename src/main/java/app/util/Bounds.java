/*
 * Callback that receives a rectangle as min and max values for x and y.
 */
package app.util;

public interface Bounds {
    void setBounds(float minX, float maxX, float minY, float maxY);
}
