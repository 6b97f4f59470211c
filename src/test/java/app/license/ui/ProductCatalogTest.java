package app.license.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.license2.LicenseManager;
import app.license2.NodeCodec;
import app.util.TextUtils2;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class ProductCatalogTest {

	@Test
	public void withoutALicenceEveryProductIsOfferedAndNoneOwned() {
		StartApp.start();
		ProductCatalog catalog = ProductCatalog.getInstance();
		// The catalogue is loaded from the manager's current state, with no licence present.
		catalog.loadLicenses(LicenseManager.getInstance());
		// false lists every product. The true call below leaves out the two demo entries.
		LicenseData[] all = catalog.getAvailableProducts(false);
		for (LicenseData p : all)
			assertNull(p.productName, p.ownedLicense);
		// the two unowned demo entries are not usable
		assertEquals(all.length - 2, catalog.getAvailableProducts(true).length);

		// the list screen's order: its headers, then every product still to buy
		LicenseData[] shown = ProductCatalog.sortProducts(all, null, null, true);
		// The difference is the header count only because sortProducts keeps every entry of all,
		// which holds here since none is owned.
		int headers = shown.length - all.length;
		assertTrue(headers >= 2);
		for (int i = 0; i < headers; i++)
			assertTrue(shown[i] instanceof ProductHeader);
		assertFalse(shown[headers] instanceof ProductHeader);

		// a demo entry is never found by name; the product is found by its licence node's code
		LicenseData austria = catalog.findByName("P15");
		assertFalse(austria.isDemo());
		// A product is found by the hex string of its licence node's bytes.
		assertSame(austria, catalog.findByCode(TextUtils2.toHexString(NodeCodec.groupRoot.bytes)));
		assertEquals("P01", catalog.findByCode(TextUtils2.toHexString(NodeCodec.primaryRoot.bytes)).productName);
	}
}
