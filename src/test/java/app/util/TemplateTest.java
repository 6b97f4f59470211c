package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TemplateTest {

    @Test
    public void fillsTileCoordinatesAndKeyIntoTheUrl() {
        // @Z, @X, @Y and @K take zoom, x, y and key; formatKeyed takes them as x, y, zoom, key, so
        // (3, 4, 5) gives 5/3/4.
        Template t = new Template("https://tiles.example/@Z/@X/@Y.png?key=@K");
        assertEquals("https://tiles.example/5/3/4.png?key=abc", t.formatKeyed(3, 4, 5, "abc"));
        // without a key the code is dropped and the text after it stays
        assertEquals("https://tiles.example/5/3/4.png?key=", t.format(3, 4, 5));
    }
}
