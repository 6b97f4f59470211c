/*
 * Stored form of a license. It is built from a parsed license, serialized with everything after
 * the first 20 bytes encrypted under a device-derived key, and parsed back from those bytes. When
 * reading, the record length decides which of the version and extension fields are present.
 */
package app.license2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.crypto.CryptoUtil;
import app.geo.BoundingBox;
import app.license.LicenseInfo;
import app.license.LicenseRequest;
import app.license.StoredLicense;
import app.util.TextUtils2;
import device.info.DeviceInfo;
import fendelor.apps.common.DeviceKeyStore;

class LicenseRecord implements LicenseInfo
{
public int index;
public short version = 4;
public byte[] contentId;
public byte[] checksum;
public int flags;
public byte[] extension;
public long startTime;
public long endTime;
public BoundingBox box;

/**
 * The checksum field holds the serialized license, and extension holds the license's checksum
 * bytes.
 */
public LicenseRecord(StoredLicense block) throws Exception
{
this.contentId = block.keyBytes;
this.checksum = BlockIo.serialize(block);
this.flags = block.mode;
this.extension = block.checksumBytes;
this.startTime = block.getIssued();
this.endTime = block.getExpiry();
this.box = block.getLicense();
}

@Override
public byte[] getKeyBytes()
{
return contentId;
}

@Override
public long getExpiry()
{
return endTime;
}

@Override
public BoundingBox getLicense()
{
return box;
}

@Override
public int getChecksum()
{
if (extension != null)
{
return LicenseRequest.getChecksum(extension);
}
return 0;
}

public byte[] toBytes() throws IOException
{
byte[] mixKey = DeviceKeyStore.getInstance().getDeviceId();
return serialize(mixKey);
}

/**
 * Field order: 2-byte version, content id, checksum, 4-byte flags, the extension for versions
 * above 2, start and end times as 8-byte longs, then a 1-byte box flag followed by the box. The 20
 * bytes left unencrypted are the version plus the first 18 bytes of the content id.
 */
public byte[] serialize(byte[] keyNonce) throws IOException
{
ByteArrayOutputStream buf = new ByteArrayOutputStream();
DataOutputStream dout = CryptoUtil.asDataOutput(buf);
dout.writeShort(version);
dout.write(contentId);
dout.write(checksum);
dout.writeInt(flags);
if (version > 2)
{
dout.write(extension);
}
dout.writeLong(startTime);
dout.writeLong(endTime);

dout.writeByte(box != null ? 1 : 0);
if (box != null)
{
box.write(dout);
}
byte[] data = buf.toByteArray();
// everything after the first 20 bytes is encrypted with the device key
LicenseRequest.crypt(true, data, 20, data.length - 20, keyNonce);
return data;
}


@Override
public String toString()
{
String buf = "";
try
{
BoundingBox box = getLicense();
if (box != null)
{
buf = "box: " + box;
}
}
catch (Exception e)
{
buf = e.toString();
}
return "LicRS contentId: \"" + TextUtils2.toHexString(this.getKeyBytes()) + "\" " + buf;
}

public LicenseRecord()
{
}

public LicenseRecord(byte[] raw) throws IOException
{
this(raw, DeviceKeyStore.getInstance().getDeviceId());
}

/**
 * Decrypts the tail of raw in place, so the caller's array is changed. Content id, checksum and
 * extension are read as fixed 20-byte fields, in the same order serialize writes them. An
 * exception after the flags is swallowed, leaving the times at 0 and box null.
 */
public LicenseRecord(byte[] raw, byte[] keyNonce) throws IOException
{
LicenseRequest.crypt(false, raw, 20, raw.length - 20, keyNonce);
// older records are shorter: no version field, and no extension below 82 bytes
boolean hasVersion = raw.length >= 62;
DataInputStream din = CryptoUtil.asDataInput(new ByteArrayInputStream(raw));
this.contentId = new byte[20];
this.checksum = new byte[20];
if (hasVersion)
{
this.version = din.readShort();
}
din.read(this.contentId);
din.read(this.checksum);
this.flags = din.readInt();
if (raw.length >= 82)
{
this.extension = new byte[20];
din.read(this.extension);
}
try
{
this.startTime = din.readLong();
this.endTime = din.readLong();
boolean hasLicense = din.readByte() == 1;
boolean legacyBounds = version <= 3;
if (hasLicense)
{
// The legacy bounding-box format is read only for records of version 3 or lower, and only when
// DeviceInfo reports support; otherwise the current format is read.
boolean useLegacyBounds = DeviceInfo.instance.isSupported() ? legacyBounds : false;
box = new BoundingBox(din, useLegacyBounds);
}
}
catch (Exception e)
{
}
}
}
