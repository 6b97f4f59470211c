/*
 * Source of the content ids that LicenseContentsRelay passes to listeners.
 */
package app.license;

public interface LicensedContentsProvider
	{
	public String[] getContents();
	}
