/*
 * Parses a dotted version string into two numbers used to compare releases.
 */
package app.core;

import app.util.TextUtils2;

public class Version {
	public int masterVersion;
	public int bugfixVersion;
	/**
	 * 
	 * @param version - the version string
	 */
	public Version(String version) {
		parse(version);
	}

	/** format is 0.16.10 == master-update.update devcounter */
	private void parse(String v) {
		
		if(v == null) return;
		String[] versionTokens = TextUtils2.splitString(v, '.', 4);
		if  ( versionTokens.length < 2)
			return;		
		// Example: "0.16.10" gives masterVersion 0*10+16 = 16 and bugfixVersion 10; with fewer
		// than two parts both stay 0, and a non-numeric part throws NumberFormatException.
		masterVersion = Integer.valueOf(versionTokens[0]).intValue() * 10 + Integer.valueOf(versionTokens[1]).intValue();
		if  ( versionTokens.length < 3)
			return;		
		bugfixVersion = Integer.valueOf(versionTokens[2]).intValue();
	}

	public boolean masterChanged(Version oldVersion)
	{
		return masterVersion != oldVersion.masterVersion;
	}
	
	/**
	 * Also true when the master number changed.
	 */
	public boolean bugfixChanged(Version oldVersion)
	{
		return bugfixVersion != oldVersion.bugfixVersion || masterChanged(oldVersion);
	}
	
	public String toString() {
		return "master update: "+masterVersion+ " bugfix update:"+bugfixVersion;
	}
}
