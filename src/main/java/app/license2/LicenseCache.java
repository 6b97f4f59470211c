/*
 * Holds the license records last loaded for one content key, so that a repeated lookup with a
 * matching key can skip reopening the record store.
 */
package app.license2;

import app.license.LicenseInfo;
import app.util.TextUtils2;

public class LicenseCache
{
private byte[] key;
private LicenseInfo[] records;

public LicenseCache(byte[] key, LicenseInfo[] records)
{
this.key = key;
this.records = records;
}

public boolean matchesKey(byte[] key)
{
if (key == null && this.key == null)
{
return true;
}
if (key != null && this.key != null)
{
return TextUtils2.startsWithBytes(key, this.key, key.length);
}
return false;
}

public LicenseInfo[] getRecords()
{
return records;
}

}
