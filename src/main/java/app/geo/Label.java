/*
 * Mutable text holder whose text starts empty and takes any value given.
 */
package app.geo;

public class Label {

    private String text="";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
