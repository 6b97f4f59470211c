package app.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import javax.microedition.midlet.MidletTestRunner;

import shared.onyx.web.dto.PoiDto;

@RunWith(MidletTestRunner.class)
public class BeanConverterTest {

    private static void assertHut(PoiDto dto) {
        assertEquals("a1", dto.getId());
        assertEquals("Hut", dto.getName());
        assertEquals(7, dto.getCategory());
        assertEquals(47.5, dto.getLatitude(), 0);
        // getLongitue and the JSON key "longitue" are spelled as the DTO has them; they must match
        // to be read.
        assertEquals(11.25, dto.getLongitue(), 0);
        assertTrue(dto.isCluster());
        assertEquals(3, dto.getChildCount());
        assertEquals(1, dto.getProperties().length);
        assertEquals("phone", dto.getProperties()[0].getName());
        assertEquals("0123", dto.getProperties()[0].getValue());
    }

    @Test
    public void readsJsonIntoDtoAndWritesItBack() throws Exception {
        BeanConverter mapper = new BeanConverter(false).setDeclaredOnly(true);
        // The "unknown" key has no property and is skipped without failing the read.
        PoiDto dto = (PoiDto) mapper.readObject(new ObjectNode("{\"id\":\"a1\",\"name\":\"Hut\","
                + "\"category\":7,\"latitude\":47.5,\"longitue\":11.25,\"cluster\":true,\"childCount\":3,"
                + "\"unknown\":1,\"properties\":[{\"name\":\"phone\",\"value\":\"0123\"}]}"), PoiDto.class);
        assertHut(dto);

        ObjectNode written = mapper.write(dto);
        // no "@type" when the converter is made with writeType false; values go out as text
        assertFalse(written.has("@type"));
        // The category goes out as the text "7", yet reading it back yields the int 7.
        assertEquals("7", written.getString("category"));
        // A full round trip must give the same values again.
        assertHut((PoiDto) mapper.readObject(new ObjectNode(written.toString()), PoiDto.class));
    }
}
