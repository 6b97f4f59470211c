/*
 * Extends the request record with a license data string and a 20-byte digest, which are serialized
 * after the inherited fields. The license data is parsed on demand. A #00# prefix carries issue
 * and expiry times as four-char values, and a #01# prefix carries a bounding box. The class also
 * supplies byte helpers for key comparison, xor and int packing.
 */
package app.license;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.crypto.CryptoUtil;
import app.geo.BoundingBox;

public class StoredLicense extends LicenseRequest implements LicenseInfo
	{
	public byte[] digest = new byte[20];
	public String licenseData = "";
	/**
	 * Holds the last non-null parsed bounding box; it stays null after a failed parse, so later
	 * calls try again.
	 */
	private Object cachedLicense;

	/**
	 * Little-endian: byte x fills bits 8x to 8x+7, so {1,2,0,0} gives 0x0201 = 513. The shifted
	 * bytes never overlap, so xor acts as or.
	 */
	private static int toInt(byte[] k)
		{
		int i = 0;
		for (int x = 0; x < 4; x++)
			{
			i ^= ((((int) k[x]) & 0xFF) << (x * 8));
			}
		return i;
		}

	public static boolean equalsKey(byte[] a, byte[] b)
		{
		// Arrays of different lengths are unequal; two empty arrays compare equal.
		if (a.length != b.length) return false;
		for (int i = 0; i < a.length; i++)
			{
			if (a[i] != b[i]) return false;
			}
		return true;
		}

	/**
	 * Keeps the low 8 bits of the four chars from index is onward, then packs them like the byte
	 * overload.
	 */
	private static int toInt(String s, int is)
		{
		byte[] b = new byte[4];
		for (int x = 0; x < 4; x++) b[x] = (byte) s.charAt(is + x);
		return toInt(b);
		}

	public static BoundingBox parseLicense(String s)
		{
		if (s.startsWith("#01#"))
			{
			return new BoundingBox(s.substring(4));
			}
		else
			{
			return null;
			}
		}

	public static long parseExpiry(String s)
		{
		long n = 0;
		if (s.startsWith("#00#"))
			{
			// Expiry is read as seconds from chars 8 to 11 and multiplied by 1000 to give
			// milliseconds. A string without the #00# prefix yields 0.
			n = (long) toInt(s, 8) * 1000;
			}
		return n;
		}

	public static long parseIssued(String s)
		{
		long n = 0;
		if (s.startsWith("#00#"))
			{
			// Issue time is read from chars 4 to 7, directly after the prefix, and scaled the same
			// way.
			n = (long) toInt(s, 4) * 1000;
			}
		return n;
		}

	/**
	 * Five copies of n, each written little-endian, give a 20-byte key.
	 */
	public static byte[] filledKey(int n)
		{
		return toByteArray(new int[] { n, n, n, n, n });
		}

	public static byte[] xor(byte[] a, byte[] b)
		{
		// The result is always 20 bytes: both inputs need at least 20 bytes or an index exception
		// follows, and any extra bytes are ignored.
		byte[] c = new byte[20];
		for (int i = 0; i < c.length; i++)
			{
			c[i] = (byte) (a[i] ^ b[i]);
			}
		return c;
		}

	public static byte[] toByteArray(int[] a)
		{
		byte[] b = new byte[a.length * 4];
		for (int i = 0; i < b.length; i++) b[i] = 0;
		for (int i = 0; i < a.length; i++)
			{
			b[i * 4 + 0] ^= (byte) (a[i] >>> 0);
			b[i * 4 + 1] ^= (byte) (a[i] >>> 8);
			b[i * 4 + 2] ^= (byte) (a[i] >>> 16);
			b[i * 4 + 3] ^= (byte) (a[i] >>> 24);
			}
		return b;
		}

	public long getIssued()
		{
		return parseIssued(licenseData);
		}

	@Override
	public byte[] getKeyBytes()
		{
		return this.keyBytes;
		}

	@Override
	public long getExpiry()
		{
		return StoredLicense.parseExpiry(this.licenseData);
		}

	@Override
	public BoundingBox getLicense()
		{
		BoundingBox b;
		// The text is parsed again whenever no bounding box is cached. Only a non-null result is
		// cached, so changing licenseData after a successful parse does not change the returned
		// box.
		if (cachedLicense == null || !(cachedLicense instanceof BoundingBox))
			{
			b = StoredLicense.parseLicense(this.licenseData);
			if (b != null) cachedLicense = b;
			return b;
			}
		else
			{
			return (BoundingBox) cachedLicense;
			}
		}

	@Override
	public void readFrom(InputStream ins) throws Exception
		{
		// Parent fields are read first, then licenseData and digest, in the order writeTo writes
		// them.
		super.readFrom(ins);
		DataInputStream dis = CryptoUtil.asDataInput(ins);
		this.licenseData = dis.readUTF();
		dis.read(this.digest);
		}

	@Override
	public void writeTo(OutputStream os)
		{
		try
			{
			super.writeTo(os);
			DataOutputStream dos = CryptoUtil.asDataOutput(os);
			String currentLicenseData = this.licenseData;
			// Only the first 26 chars are written, so anything longer is lost on a write-and-read
			// round trip.
			if (currentLicenseData.length() > 26) currentLicenseData = currentLicenseData.substring(0, 26);
			dos.writeUTF(currentLicenseData);
			dos.write(this.digest);
			}
		catch (Throwable t)
			{
			throw rethrow(t);
			}
		}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
		{
		throw (T) thrown;
		}
	}
