/*
 * Passes a fix to a receiver and reports a capacity; implementations decide both.
 */
package app.geo;

public interface FixSource {
    void dispatchFix(Receiver receiver, Fix fix);
    int getCapacity();
}
