/*
 * Contract for a menu that shows messages, content, title, label and size, and opens and closes.
 */
package shared.onyx.microedition.lcdui;

public interface MenuController {
    void showMessage(String message);

    void setContent(ContentHolder content);

    void setTitle(String title);

    void setSize(int count, int selectedIndex);

    void setLabel(String label);

    void open();

    void close();
}
