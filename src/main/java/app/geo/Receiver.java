/*
 * A named component with stop, start3 and an integer state, all defined by implementations.
 */
package app.geo;

public interface Receiver {
    String getName();
    void stop();
    void start3();
    int getState();
}
