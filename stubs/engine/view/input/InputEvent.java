/*
 * Stand-in for the map engine's input event (the modified engine is not in this project): a plain
 * holder of the event type, pointer count and the point or rectangle it concerns.
 */
package engine.view.input;

public class InputEvent {
    public int type, pointers, x, y, width, height;

    public void setPoint(int type, int x, int y) {
        setRect(type, 1, x, y, 0, 0);
    }

    public void setRect(int type, int pointers, int x, int y, int width, int height) {
        this.type = type;
        this.pointers = pointers;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
