/*
 * Callback that receives the content ids a license unlocks.
 */
package app.license;

public interface LicenseListener
{
	public void setLicensedContents(String[] contentIds);
}
