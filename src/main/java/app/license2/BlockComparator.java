package app.license2;

import app.geo.BoundingBox;
import app.license.LicenseInfo;
import app.license.StoredLicense;

/**
 * Two licences are the same when they name the same content for the same area; a newer one
 * replaces the stored one.
 */
class BlockComparator {
	static boolean isEqual(LicenseInfo a, LicenseInfo b) {
		// The keys are checked first, so the areas are read only for the same content.
		if (!StoredLicense.equalsKey(a.getKeyBytes(), b.getKeyBytes())) {
			return false;
		}
		BoundingBox boxA = a.getLicense();
		BoundingBox boxB = b.getLicense();
		// Areas compare by their CSV text; both null counts as equal, only one null does not.
		return boxA == null ? boxB == null : boxB != null && boxA.toCsv().equals(boxB.toCsv());
	}
}
