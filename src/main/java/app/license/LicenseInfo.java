/*
 * Read-only view of a license: its key bytes, expiry, covered bounding box and checksum.
 */
package app.license;

import app.geo.BoundingBox;

public interface LicenseInfo
	{

	public byte[] getKeyBytes();

	public long getExpiry();
	public BoundingBox getLicense();
	public int getChecksum();
	}
