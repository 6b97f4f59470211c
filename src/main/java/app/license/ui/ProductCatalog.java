/*
 * Keeps one lazily created catalog of sixteen fixed LicenseData entries and the lookups and list
 * building done over them. loadLicenses decodes the user's licenses through a NodeCodec and writes
 * ownedLicense, pendingLicense and server-side licenseInfo straight onto the shared entries. The
 * find methods and sortProducts then read those fields. The usual path starts at showCatalog,
 * which hands its arguments to a new ProductListScreen. That screen's background task calls init,
 * loadLicenses, getAvailableProducts(true) and, when addresses are given, sortProducts, in that
 * order.
 */
package app.license.ui;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import app.filter.Filter;
import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.license.LicenseInfo;
import app.license2.LicenseWebService;
import app.license2.NodeCodec;
import app.license2.TreeNode;
import app.util.CollectionUtils;
import app.util.ContentKey;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.TextUtils2;
import device.info.DeviceInfo;

import shared.onyx.lang.StringTable;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;

/**
 * Lists of available application features to be licensed for usage by users.
 */
public class ProductCatalog {

	/**
	 * Created on the first getInstance call and kept for the life of the class.
	 */
	private static ProductCatalog instance;

	/**
	 * Replaced on every showCatalog call, so it only refers to the most recently opened list.
	 */
	private ProductListScreen screen;

	public static ProductCatalog getInstance() {
		if (ProductCatalog.instance == null) {
			ProductCatalog.instance = new ProductCatalog();
		}
		return ProductCatalog.instance;
	}

	/** List of available products */
	private LicenseData[] products;

	private ProductCatalog() {

		// The size must equal the number of assignments below, since every index from 0 to 15 is
		// filled exactly once and callers walk the whole array.
		products = new LicenseData[16];

		LicenseData temp;

		// This entry and the next are marked as demo entries, so findByName never returns them,
		// although findByKey and findByLicense still can.
		temp = new LicenseData(NodeCodec.groupLeaf, "P15", "AustrianMap T-Mobile", StringTable.w2,
				"http://trails.example/wiki/index.php/Produkt_AustrianMap_T-Mobile", BoundingBox.NONE, NodeCodec.groupLeaf);
		temp.markChecked();
		temp.markDemo();
		products[0] = temp;

		temp = new LicenseData(NodeCodec.groupLeafB, "P15", "AustrianMap Telering", StringTable.w2,
				"http://trails.example/wiki/index.php/Produkt_AustrianMap_Telering", BoundingBox.NONE, NodeCodec.groupLeafB);
		temp.markChecked();
		temp.markDemo();
		products[1] = temp;

		products[2] = new LicenseData(NodeCodec.primaryRoot, "P01", "trail@guide Pro",
				"Offline Karten mit Vorladen, alle Zoomstufen, 3D",
				"http://trails.example/wiki/index.php/Produkt_trail@guide_Vollversion", BoundingBox.NONE, null);
		products[3] = new LicenseData(NodeCodec.backupRoot, "P05", "trail@guide Tourenservice", "mehr als 70.000 Touren ",
				"http://trails.example/wiki/index.php/Produkt_trail@guide_Tourenservice", BoundingBox.NONE, null);

		temp = new LicenseData(NodeCodec.deviceRootE, "P07", "Kompass Komplett",
				"Kompass Wanderkarte von Deutschland, Österreich, Nord-Italien",
				"http://trails.example/wiki/index.php/Produkt_Kompass_Karte_Komplett", BoundingBox.NONE, NodeCodec.deviceRoot);
		products[4] = temp;

		temp = new LicenseData(NodeCodec.deviceRootB, "P08", "Kompass Deutschland",
				"Kompass Wanderkarte von Deutschland", "http://trails.example/wiki/index.php/Produkt_Kompass_Karte_Deutschland",
				new BoundingBox(5.24f, 47.10f, 18.00f, 55.000f), NodeCodec.deviceRoot);
		products[5] = temp;

		temp = new LicenseData(NodeCodec.deviceRootC, "P09", "Kompass Österreich", "Kompass Wanderkarte von Österreich",
				"http://trails.example/wiki/index.php/Produkt_Kompass_Karte_Österreich", new BoundingBox(9.249f, 46.328f,
						18.00f, 48.983f), NodeCodec.deviceRoot);
		products[6] = temp;

		temp = new LicenseData(NodeCodec.deviceRootD, "P10", "Kompass Nord-Italien", "Kompass Wanderkarte von Nord-Italien",
				"http://trails.example/wiki/index.php/Produkt_Kompass_Karte_Italien", new BoundingBox(6.718f, 43.373f, 18.00f,
						47.043f), NodeCodec.deviceRoot);
		products[7] = temp;

		temp = new LicenseData(NodeCodec.sessionRootB, "P11", StringTable.m2, StringTable.n2,
				"http://trails.example/wiki/index.php/Produkt_SwissMap_NW", new BoundingBox(5.000f, 46.780f, 8.320f, 48.000f),
				NodeCodec.sessionRoot);
		products[8] = temp;

		temp = new LicenseData(NodeCodec.sessionRootC, "P12", StringTable.o2, StringTable.p2,
				"http://trails.example/wiki/index.php/Produkt_SwissMap_NE", new BoundingBox(8.180f, 46.780f, 11.000f, 48.000f),
				NodeCodec.sessionRoot);
		products[9] = temp;

		temp = new LicenseData(NodeCodec.sessionRootD, "P13", StringTable.q2, StringTable.r2,
				"http://trails.example/wiki/index.php/Produkt_SwissMap_SE", new BoundingBox(8.180f, 45.000f, 11.000f, 46.920f),
				NodeCodec.sessionRoot);
		products[10] = temp;

		temp = new LicenseData(NodeCodec.sessionRootE, "P14", StringTable.s2, StringTable.t2,
				"http://trails.example/wiki/index.php/Produkt_SwissMap_SW", new BoundingBox(5.000f, 45.000f, 8.320f, 46.920f),
				NodeCodec.sessionRoot);
		products[11] = temp;

		temp = new LicenseData(NodeCodec.groupRoot, "P15", StringTable.u2, StringTable.w2,
				"http://trails.example/wiki/index.php/Produkt_AustrianMap", BoundingBox.NONE, NodeCodec.groupRoot);
		products[12] = temp;

		temp = new LicenseData(NodeCodec.utilityRoot, "P16", StringTable.x2, StringTable.y2,
				"http://trails.example/wiki/index.php/Produkt_Korsika", BoundingBox.NONE, NodeCodec.utilityRoot);
		products[13] = temp;

		temp = new LicenseData(NodeCodec.transportRoot, "P17", StringTable.z2, StringTable.A2,
				"http://trails.example/wiki/index.php/Produkt_Toscana", BoundingBox.NONE, NodeCodec.transportRoot);
		products[14] = temp;

		temp = new LicenseData(NodeCodec.storageRoot, "P18", StringTable.B2, StringTable.C2,
				"http://trails.example/wiki/index.php/Produkt_Madeira", BoundingBox.NONE, NodeCodec.storageRoot);
		products[15] = temp;

	}

	/**
	 * Compares the first code.length bytes of each non-null key with code and stops at the first
	 * hit. A null licenses array gives false, and code must not be null.
	 */
	private static boolean hasMatchingLicense(byte[] code, ContentKey[] licenses) {

		if (licenses == null) {
			return false;
		}

		for (int i = 0; i < licenses.length; i++) {
			if (licenses[i] == null) {
				continue;
			}

			if (TextUtils2.regionMatches(code, 0, licenses[i].bytes, 0, code.length)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds the display list in three parts. First comes header r1 with products whose code has a
	 * matching key and whose box holds the position, or which have no position or box. Then come
	 * an optional blank header, header s1 and matched products outside their box. Last come
	 * unmatched products. Any product that already has an ownedLicense is left out completely.
	 */
	public static LicenseData[] sortProducts(LicenseData[] products, final ContentKey[] licenses,
			Coordinate currentLocation, boolean allowBuy) {
		final ObjectList productList = new ObjectList();
		final ObjectList headList = new ObjectList();
		final ObjectList footList = new ObjectList();

		LicenseData[] data;

		// This header is always first, even when no product follows it.
		productList.add(new ProductHeader(StringTable.r1, ""));
		// The blank spacer row is added only on unsupported devices, and it sits just before the
		// second header.
		if (!DeviceInfo.instance.isSupported()) {
			headList.add(new ProductHeader("", ""));
		}
		headList.add(new ProductHeader(StringTable.s1, ""));

		LicenseData product;
		boolean hasOwnedLicense;
		boolean testPassed;
		BoundingBox bbox;

		for (int i = 0; i < products.length; i++) {

			product = products[i];

			hasOwnedLicense = ProductCatalog.hasMatchingLicense(product.dataKey, licenses);

			if (product.ownedLicense == null) {

				if (currentLocation != null && product.signKey != null) {
					bbox = product.signKey;
					// testPassed is true only when the position lies outside the box. For example,
					// a matched entry whose box does not contain the position moves below the
					// second header, while with no position every matched entry stays in the first
					// group.
					testPassed = !bbox.containsPoint(currentLocation);
				} else {
					testPassed = false;
				}

				if (hasOwnedLicense) {

					if (!testPassed) {
						productList.add(product);
					} else {
						headList.add(product);
					}
				} else {
					footList.add(product);
				}
			}
		}

		// Appending the second and third groups fixes the final order as first group, second
		// group, then unmatched products.
		for (int i = 0; i < headList.size(); i++) {
			productList.add(headList.elementAt(i));
		}

		for (int i = 0; i < footList.size(); i++) {
			productList.add(footList.elementAt(i));
		}

		// Casting every element is valid because ProductHeader extends LicenseData.
		data = new LicenseData[productList.size()];

		for (int i = 0; i < productList.size(); i++) {
			data[i] = (LicenseData) productList.elementAt(i);
		}

		return data;
	}

	/**
	 * Converts the keys of the table into a long array
	 *
	 * @param table
	 *            hash-table of long-references.
	 * @return long-array of fingerprints.
	 */
	private static long[] keysToArray(final Hashtable<Long, LicenseData> table) {
		final long[] result;

		Iterator iter;
		int i;

		// The array is sized to the table, and the loop below fills every slot. Hashtable key
		// order is unspecified, so the fingerprints come out in no particular order.
		result = new long[table.size()];

		iter = table.keySet().iterator();
		i = 0;

		while (iter.hasNext()) {
			result[i] = ((Long) iter.next()).longValue();
			i++;
		}

		return result;
	}

	/**
	 * Collects the product names in array order and skips null entries and entries without a name.
	 * The result can therefore be shorter than data.
	 */
	public static String[] getNames(LicenseData[] data) {
		final ObjectList list;
		final String[] result;
		int i;
		LicenseData current;

		list = new ObjectList();

		for (i = 0; i < data.length; i++) {
			current = data[i];

			if (current != null && current.productName != null) {
				list.add(current);
			}
		}

		result = new String[list.size()];

		for (i = 0; i < result.length; i++) {
			result[i] = ((LicenseData) list.elementAt(i)).productName;
		}
		return result;
	}

	/**
	 * Does a linear, case-sensitive search over the full internal array, skipping demo entries. It
	 * returns the first exact name match, or null.
	 */
	public LicenseData findByName(String productName) {
		LicenseData[] products;
		String storeName;

		products = this.getAvailableProducts(false);

		for (LicenseData product : products) {
			if (product.isDemo()) {
				continue;
			}
			storeName = product.productName;
			if (storeName != null) {
				if (storeName.equals(productName)) {
					return product;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first product in array order whose matches accepts the license, or null when
	 * none does.
	 */
	public LicenseData findByLicense(LicenseInfo license) {
		LicenseData[] products;
		LicenseData product;

		products = this.getAvailableProducts(false);

		if (products != null) {
			for (int i = 0; i < products.length; i++) {
				product = products[i];
				if (product.matches(license)) {
					return product;
				}
			}
		}

		return null;
	}

    /**
     * Turns the code string into bytes with hexToBytes and leaves the actual search to findByKey.
     */
    public LicenseData findByCode(String code) {
        byte[] groupId;

        groupId = TextUtils2.hexToBytes(code);
        return this.findByKey(groupId);
    }

    /**
     * Matches a product when the first key.length bytes of its rawData equal key. A match whose
     * signKey is null is returned at once. Other matches are only remembered, so the last one
     * wins: if indexes 5 and 7 both match and both have a signKey, index 7 is returned.
     */
    public LicenseData findByKey(byte[] key) {
		LicenseData[] licenses;
		LicenseData license;
		LicenseData match;

		licenses = getAvailableProducts(false);
		match = null;

		for (int i = 0; i < licenses.length; i++) {
			license = licenses[i];
			if (TextUtils2.startsWithBytes(key, license.rawData, key.length)) {
				if (license.signKey == null) {
					return license;
				} else {
					match = license;
				}
			}
		}

		return match;
	}

	/**
	 * With all set, it returns a new array holding only the entries that report isUsable.
	 * Otherwise it returns the catalog's own array rather than a copy, so writes to that array
	 * change the catalog.
	 */
	public LicenseData[] getAvailableProducts(boolean all) {
		List filteredProducts;
		LicenseData[] result;

		if (all) {
			filteredProducts = CollectionUtils.filter(CollectionUtils.asList(products), new Filter<LicenseData>() {

				public boolean test(LicenseData item) {
					return item.isUsable();
				}

			});
			result = new LicenseData[filteredProducts.size()];
			filteredProducts.toArray(result);
			return result;
		} else {
			return this.products;
		}
	}

	/**
	 * Does nothing, but ProductListScreen's loader still calls it before loadLicenses.
	 */
	public void init() {
	}

	/**
	 * Opens a fresh list screen each time. loadProducts shows the screen at once and fills it in
	 * the background.
	 */
	public void showCatalog(NodeCodec callback, ContentKey[] addresses, boolean sort) {
		this.screen = new ProductListScreen();
		this.screen.loadProducts(callback, addresses, sort);
	}

	public void loadLicenses(NodeCodec callback) {
		LicenseInfo[] licenses;

		// When decoding yields null, every product keeps the license fields from the previous
		// call.
		licenses = callback.decode(null);

		if (licenses != null) {
			String fingerprint;
			LicenseData[] products;
			LicenseData product;
			TreeNode node;
			final Hashtable<Long, LicenseData> integrityKeys;
			Hashtable licenseLookup;
			Hashtable parentsLookup;
			java.util.Collection infos;

			licenseLookup = new Hashtable();
			parentsLookup = new Hashtable();

			// Builds two tables, one keyed by each license's own fingerprint and one keyed by the
			// fingerprint of its resolved node's parent. When two licenses share a fingerprint,
			// the later one overwrites the earlier.
			for (int i = 0; i < licenses.length; i++) {
				fingerprint = LicenseData.fingerprintOfLicense(licenses[i]);
				licenseLookup.put(fingerprint, licenses[i]);

				node = callback.resolve(licenses[i].getKeyBytes());

				if (node != null && node.getParent() != null) {
					fingerprint = LicenseData.fingerprintOfBytes(node.getParent().bytes);
					parentsLookup.put(fingerprint, licenses[i]);
				}
			}

			products = this.getAvailableProducts(false);

			integrityKeys = new Hashtable<Long, LicenseData>();

			for (int i = 0; i < products.length; i++) {
				product = products[i];

				// Both license fields are reassigned on every call, so a license that has
				// disappeared is cleared to null here.
				product.ownedLicense = (LicenseInfo) licenseLookup.get(product.fingerprint(true));

				// Fall back to the other fingerprint variant
				if (product.ownedLicense == null) {
					product.ownedLicense = (LicenseInfo) licenseLookup.get(product.fingerprint(false));
				}

				// A pending license is looked up only with the fingerprint(false) variant, matched
				// against parent fingerprints.
				product.pendingLicense = (LicenseInfo) parentsLookup.get(product.fingerprint(false));

				// Only positive checksums are sent to the server. Two products with the same
				// checksum keep only the later one in the table.
				if (product.ownedLicense != null && product.ownedLicense.getChecksum() > 0) {
					integrityKeys.put(new Long(product.ownedLicense.getChecksum()), product);
				}

			}

			try {

				// Any failure of the web call is logged and swallowed, so the owned and pending
				// licenses set above still stand.
				infos = LicenseWebService.instance.getLicenseInfos(new WebLicenseInfoSearchDto(keysToArray(integrityKeys)));
				Long id;

				for (Iterator iter = infos.iterator(); iter.hasNext();) {
					WebLicenseInfoDto dto = (WebLicenseInfoDto) iter.next();
					id = dto.getGroupIdShort();
					// A DTO is attached only when its id equals a requested checksum. Products
					// with no answer keep any licenseInfo from an earlier call, because that field
					// is never reset here.
					if (integrityKeys.containsKey(id)) {
						((LicenseData) integrityKeys.get(id)).licenseInfo = dto;
					}
				}
			} catch (Exception e) {
				Logger2.logErrorDetail("getLicenseInfo for products failed! '" + e.getMessage() + "'", e);
			}

		}

	}
}
