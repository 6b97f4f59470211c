/*
 * Builds, serializes and encrypts a license request record. The constructor fills the fields,
 * writeTo lays them out through a DataOutputStream in a fixed order that readFrom mirrors, and
 * toEncryptedBytes runs the output of toBytes through crypt. Subclasses append their own fields
 * after this layout, so readFrom and writeTo must keep matching orders.
 */
package app.license;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import app.crypto.BlockStreamCipher;
import app.crypto.CryptoUtil;

public class LicenseRequest extends CryptoUtil
	{

	public int protocolVersion = 0x7531;
	public int timestamp = 0;
	public byte type = 0; 
	public byte status = 0; 
	public int mode = 0;
	public String productId = "";

	public byte[] nonce = null; 
	public byte[] keyBytes = null; 
	public byte[] checksumBytes = null; 
	public int sequence = 0; 

	public LicenseRequest(byte[] keyBytes, byte[] checksumB, int licenseProtocolVersion, String productId, byte[] nonce, int mode)
		{
		super();
		Date date = new Date();
		// The millisecond time divided by 1000 gives whole seconds, cast to int.
		this.timestamp = (int) ((date.getTime()) / 1000);
		this.mode = mode;
		this.status = 1; 
		this.keyBytes = keyBytes;
		this.checksumBytes = checksumB; 
		// The licenseProtocolVersion argument is stored in sequence; protocolVersion keeps its
		// field default.
		this.sequence = licenseProtocolVersion; 
		this.productId = productId;
		this.nonce = nonce; 
		}

	// encrypts or decrypts the buffer in place and returns it
	public static byte[] crypt(boolean encrypt, byte[] buffer, int offset, int len, byte[] liProductId)
		{
		// A new cipher is created and initialized on each call, so no cipher state carries over
		// between buffers.
		byte[] key = CryptoUtil.mixKeyAlt(new byte[20]);
		BlockStreamCipher cipher = new BlockStreamCipher();
		cipher.init(key, (byte) 0);
		// Encryption calls cipher.crypt and decryption calls cipher.update, each over len bytes
		// starting at offset.
		if (encrypt)
			{
			cipher.crypt(buffer, offset, len);
			}
		else
			{
			cipher.update(buffer, offset, len);
			}
		return buffer;
		}
	/**
	 * Adds the last byte, read unsigned, to 256 times the int that bytesToInt reads at offset 0.
	 * For example, 3 from bytesToInt and a last byte of 0xFF give 3*256+255 = 1023. The int
	 * multiplication wraps on overflow, and an empty array throws an index exception.
	 */
	public static int getChecksum(byte[] checksumBytes)
		{
		int minus = (((int) checksumBytes[checksumBytes.length - 1]) & 0xff);
		int biguint = 256 * bytesToInt(checksumBytes, 0);
		return biguint + minus;
		}

	public int getChecksum()
		{
		return LicenseRequest.getChecksum(this.checksumBytes);
		}

	protected void readFrom(InputStream ins) throws Exception
		{
		try
			{
			DataInputStream dis = CryptoUtil.asDataInput(ins);
			// writeShort keeps only the low 16 bits, and readShort sign-extends them back into the
			// int.
			this.protocolVersion = dis.readShort();
			this.timestamp = dis.readInt();
			this.type = dis.readByte();
			this.status = dis.readByte();
			this.mode = dis.readInt();
			// The three arrays are fixed at 20 bytes, so writeTo has to emit exactly 20 bytes for
			// each one or the fields after them will misalign.
			this.nonce = new byte[20]; 
			this.keyBytes = new byte[20]; 
			this.checksumBytes = new byte[20]; 
			this.productId = dis.readUTF();
			dis.read(this.nonce);
			dis.read(this.keyBytes);
			dis.read(this.checksumBytes);
			this.sequence = dis.readInt();
			}
		catch (Exception e)
			{
			// Any read failure, including an EOFException from a short stream, is rewrapped as a
			// plain Exception that carries the original's text.
			throw new Exception("LicenseRequest.fromStream " + e);
			}
		}

	public byte[] toEncryptedBytes()
		{
		byte[] bytes = toBytes();
		byte[] encrypted = LicenseRequest.crypt(true, bytes, 0, bytes.length, null);
		return encrypted;
		}

	public byte[] toBytes()
		{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		this.writeTo(baos);
		byte[] bytes = baos.toByteArray();
		return bytes;
		}

	public boolean hasKeyBytes()
		{
		if (this.keyBytes == null) return false;
		for (int x = 0; x < this.keyBytes.length; x++)
			{
			if (keyBytes[x] != 0) return true;
			}
		return false;
		}

	public void writeTo(OutputStream os)
		{
		try
			{
			DataOutputStream dos = CryptoUtil.asDataOutput(os);

			dos.writeShort(this.protocolVersion);
			dos.writeInt(this.timestamp);
			dos.writeByte(this.type);
			dos.writeByte(this.status);
			dos.writeInt(this.mode);
			// writeUTF writes a two-byte length and then modified UTF-8, so productId must not be
			// null.
			dos.writeUTF(this.productId);
			dos.write(this.nonce);
			dos.write(this.keyBytes);
			dos.write(this.checksumBytes);
			dos.writeInt(this.sequence);
			}
		catch (Throwable t)
			{
			// Failures leave unwrapped as the original throwable, such as a NullPointerException
			// when nonce, keyBytes or checksumBytes is null.
			throw rethrow(t);
			}
		}

	/**
	 * Fields keep their defaults here, so the byte arrays stay null until readFrom fills them or
	 * they are assigned.
	 */
	protected LicenseRequest()
		{
		}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
		{
		throw (T) thrown;
		}

	}
