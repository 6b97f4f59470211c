package shared.onyx.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapFileUrlTest {

	/** A map link the app is opened with: its own scheme, the parts to fetch in its parameters. */
	@Test
	public void aMapLinkGivesTheUrlsOfAllPartsOfTheDownload() {
		MapFileUrl url = new MapFileUrl("apemap://maps.example/at/alps.pk2?filecount=3&https=true&fileSize=900&preventOpenMap=true");
		// filecount=3 gives three URLs: the first keeps the name, the others get _2 and _3 before
		// the extension. https=true picks https; without it, http is used.
		assertArrayEquals(new String[] { "https://maps.example/at/alps.pk2", "https://maps.example/at/alps_2.pk2",
				"https://maps.example/at/alps_3.pk2" }, url.getUrls());
		assertEquals(900, url.getFileSize());
		assertTrue(url.isPreventOpenMap());
		assertEquals("/sd/maps/alps.amurl", url.buildAmurlPath("/sd/maps"));

		MapFileUrl plain = new MapFileUrl("apemap://maps.example/a.zip");
		assertArrayEquals(new String[] { "http://maps.example/a.zip" }, plain.getUrls());
		assertTrue(plain.isZip());
		// The .zip.temp ending is dropped for the .amurl name.
		assertEquals("alps.amurl", MapFileUrl.toAmurlName("alps.zip.temp"));
	}
}
