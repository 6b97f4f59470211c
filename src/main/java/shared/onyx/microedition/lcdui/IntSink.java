/*
 * Receives an integer index and an integer count from callers.
 */
package shared.onyx.microedition.lcdui;

public interface IntSink {
    void setIndex(int idx);

    void setCount(int c);
}
