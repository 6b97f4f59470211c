package app.crypto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CryptoUtil {

	public static int bytesToInt (byte[] a, int i) {
		int r= 0;
		for (int j= 0; j < 4; j++) {
			r^= (a[i + j] & 0xff) << (j * 8);
		}
		return r;
	}

	public static int[] toIntArray (byte[] a) {
		final int[] b= new int[5];
		for (int i= 0; i < 5; i++) {
			b[i]= 0;
			for (int k= 0; k < 4; k++) {
				b[i]= b[i] ^ ((a[i * 4 + k] & 0xff) << (k * 8));
			}
		}
		return b;
	}

	public static byte[] xorBlocks (byte[] block1, byte[] block2) {
		final byte[] r= new byte[20];
		for (int i= 0; i < 20; i++) {
			r[i]= (byte) (block1[i] ^ block2[i]);
		}
		return r;
	}

	public static DataInputStream asDataInput (InputStream in) {
		if (in instanceof DataInputStream) return (DataInputStream) in;
		return new DataInputStream(in);
	}

	public static DataOutputStream asDataOutput (OutputStream out) {
		if (out instanceof DataOutputStream) return (DataOutputStream) out;
		return new DataOutputStream(out);
	}

	public static byte[] normalizeKey (byte[] key_bytes) {
		if (key_bytes.length != 20) {
			final int len= key_bytes.length;
			final byte[] nbytes= new byte[20];
			for (int i= 0; i < 20; i++)
				nbytes[i]= key_bytes[i % len];
			key_bytes= nbytes;
		}
		return key_bytes;
	}

	public static byte[] mixKey (final int algo, final byte[] key_bytes) {
		final int[] s= toIntArray(normalizeKey(key_bytes));
		if (algo == 2) {
			s[0]= s[0] ^ 0xcc365534;
			s[1]= s[1] ^ 0x114455aa;
			s[2]= s[2] ^ 0x1332ddcc;
			s[3]= s[3] ^ 0xb12134ee;
			s[4]= s[4] ^ 0x902133cd;
			return toByteArray(s);
		} else if (algo == 3) {
			s[0]= s[0] ^ 0xcc362e12;
			s[1]= s[1] ^ 0xfe1067ef;
			s[2]= s[2] ^ 0x81d38d12;
			s[3]= s[3] ^ 0xb55dea14;
			s[4]= s[4] ^ 0x12aafaff;
			return toByteArray(s);
		} else {
			s[0]= s[0] ^ 0xC3D2E1F0;
			s[1]= s[1] ^ 0x8796A5B4;
			s[2]= s[2] ^ 0x4B5A6978;
			s[3]= s[3] ^ 0x0F1E2D3C;
			s[4]= s[4] ^ 0x4B5A6978;
		}
		return toByteArray(s);
	}

	public static byte[] mixKeyAlt (final byte[] key_bytes) {
		final int[] s= toIntArray(normalizeKey(key_bytes));
		s[0]= s[0] ^ 0xcc36aefa;
		s[1]= s[1] ^ 0xfe1067ef;
		s[2]= s[2] ^ 0x12ae8f23;
		s[3]= s[3] ^ 0xb0cdea98;
		s[4]= s[4] ^ 0x1be8b3a0;
		return toByteArray(s);
	}

	public static byte[] toByteArray (final int[] a) {
		final int len= 4 * a.length;
		final byte[] bytes= new byte[len];
		for (int z= 0; z < len; z++)
			bytes[z]= 0x0;
		for (int i= 0; i < a.length; i++) {
			bytes[i * 4 + 0]^= (byte) ((a[i] >>> 0));
			bytes[i * 4 + 1]^= (byte) ((a[i] >>> 8));
			bytes[i * 4 + 2]^= (byte) ((a[i] >>> 16));
			bytes[i * 4 + 3]^= (byte) ((a[i] >>> 24));
		}
		return bytes;
	}

	public static int checksum (byte[] key2) {
		final int[] key= toIntArray(normalizeKey(key2));
		int cs= 0;
		for (int i= 0; i < key.length; i++) {
			cs= cs ^ key[i];
		}
		return cs;
	}

	private static String padString (String s, int length) {
		if ((s == null) || (s.trim().length() == 0)) s= "xxxxx";
		if (s.length() >= length) return s;
		StringBuffer b= new StringBuffer();
		final int len= s.length();
		for (int i= 0; i < length; i++) {
			b.append(s.charAt(i % len));
		}
		return b.toString();
	}

	public static byte[] stringToKeyBytes (String value2) {
		byte[] key_bytes= null;
		if (value2 != null && value2.length() > 0) {
			String value= value2;
			while (value.length() < 20)
				value+= value;
			int len= value.length();
			if (len > 20) {
				len= 20;
			}
			byte[] lbuf= new byte[len];
			for (int i= 0; i < len; i++) {
				lbuf[i]= (byte) value.charAt(i);
			}
			key_bytes= normalizeKey(lbuf);
		}
		return key_bytes;
	}

	public static byte[] paddedStringKey (String key) {
		key= padString(key, 20);
		byte[] cid= new byte[20];
		for (int i= 0; i < 20; i++) {
			cid[i]= (byte) key.charAt(i);
		}
		return cid;
	}

	public static class HashResult {
		public byte[] digest;
		public int checksum;
	}

	public HashResult computeHash (byte[] content_id_param, int hashAlgorithm) throws Exception {
		byte[] content_id= content_id_param;
		if (content_id == null) {
			content_id= getDeviceId();
		}
		if (content_id == null) {
			throw new Exception("No content_id passed and not device_id available!");
		}
		content_id= normalizeKey(content_id);
		HashResult result= new HashResult();
		result.digest= mixKey(hashAlgorithm, content_id);
		result.checksum= checksum(result.digest);
		return result;
	}

	public byte[] getDeviceId () {
		// no device id is available by default
		return null;
	}
}
