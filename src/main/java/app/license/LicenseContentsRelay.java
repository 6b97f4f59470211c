/*
 * Holds one process-wide contents provider and hands its content ids to any object that implements
 * LicenseListener. setProvider must be called first, or applyLicensedContents delivers nothing.
 * Errors from the provider or the listener are logged, not thrown.
 */
package app.license;

import app.log2.Log2;

public class LicenseContentsRelay
	{
	private static LicensedContentsProvider provider;
	private static LicensedContentsProvider getProvider()
		{
		return provider;
		}
	public static void applyLicensedContents(Object obj)
		{
		try
			{
			if (obj instanceof LicenseListener)
				{
				LicensedContentsProvider lcp = getProvider();
				if (lcp != null)
					{
					((LicenseListener) obj).setLicensedContents(lcp.getContents());
					}
				}
			}
		catch (Exception e)
			{
			Log2.printError("requestApplyLicensedContents", e);
			}
		}
	public static void setProvider(LicensedContentsProvider lcp)
		{
		LicenseContentsRelay.provider = lcp;
		}
	}
