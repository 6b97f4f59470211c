/*
 * Maps the vendor ids 0 to 9 to display names; any other id returns a fixed fallback text.
 */
package app.util;

public class VendorNames {
	public static String nameOf(int vendorId) {
		switch (vendorId) {
		case 5:
			return "Android";
		case 9:
			return "iPhone";
		case 0:
			return "MIDP";
		case 1:
			return "NOKIA_S40";
		case 2:
			return "NOKIA_S60";
		case 6:
			return "Samsung";
		case 7:
			return "BLACKBERRY";
		case 8:
			return "BLACKBERRY_STORM";
		case 4:
			return "WINDOWS_MOBILE";
		case 3:
			return "VENDOR_WINDOWS_MOBILE";
		default:
			return "Unkown Vendor";
		}
	}
}
