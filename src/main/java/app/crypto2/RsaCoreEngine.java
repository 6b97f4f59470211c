package app.crypto2;

import java.math.BigInteger;

import app.crypto.params.RsaKeyParameters;
import app.crypto.params.RsaPrivateCrtKeyParameters;

/**
 * Raw RSA on big integers, with no padding; it handles size checks and the byte-length fixups
 * around the modular arithmetic.
 */
class RsaCoreEngine {
	private RsaKeyParameters key;
	private boolean forEncryption;

	/**
	 * Encryption accepts one more byte than the block size, provided the numeric value is still
	 * below the modulus.
	 */
	public BigInteger convertInput(byte[] in, int inOff, int inLen) {
		if (inLen > getInputBlockSize() + 1) {
			throw new CryptoException("input too large for RSA cipher.");
		}
		if (inLen == getInputBlockSize() + 1 && !forEncryption) {
			throw new CryptoException("input too large for RSA cipher.");
		}
		// Copies the slice only when it is not already the whole array, so that the BigInteger sees
		// exactly inLen bytes.
		if (inOff != 0 || inLen != in.length) {
			byte[] block = new byte[inLen];
			System.arraycopy(in, inOff, block, 0, inLen);
			in = block;
		}
		// Signum 1 reads the bytes as unsigned, so a leading byte of 0x80 or above never turns
		// negative.
		BigInteger res = new BigInteger(1, in);
		if (res.compareTo(key.getModulus()) >= 0) {
			throw new CryptoException("input too large for RSA cipher.");
		}
		return res;
	}

	/**
	 * toByteArray may add a sign byte or drop leading zeros, so output is trimmed or left-padded
	 * to a fixed length.
	 */
	public byte[] convertOutput(BigInteger result) {
		byte[] output = result.toByteArray();
		if (forEncryption) {
			if (output[0] == 0 && output.length > getOutputBlockSize()) {
				// have ended up with an extra zero byte, copy down.
				byte[] tmp = new byte[output.length - 1];
				System.arraycopy(output, 1, tmp, 0, tmp.length);
				return tmp;
			}
			// Ciphertext is always padded on the left with zeros to the full modulus byte length.
			if (output.length < getOutputBlockSize()) {
				// have ended up with less bytes than normal, lengthen
				byte[] tmp = new byte[getOutputBlockSize()];
				System.arraycopy(output, 0, tmp, tmp.length - output.length,
						output.length);
				return tmp;
			}
		} else {
			if (output[0] == 0) {
				// have ended up with an extra zero byte, copy down.
				byte[] tmp = new byte[output.length - 1];
				System.arraycopy(output, 1, tmp, 0, tmp.length);
				return tmp;
			}
		}
		return output;
	}

	/**
	 * Example: a 1024-bit modulus gives 127 bytes for encryption and 128 for decryption.
	 */
	public int getInputBlockSize() {
		int bitSize = key.getModulus().bitLength();
		if (forEncryption) {
			return ((bitSize + 7) / 8) - 1;
		} else {
			return (bitSize + 7) / 8;
		}
	}

	public int getOutputBlockSize() {
		int bitSize = key.getModulus().bitLength();
		if (forEncryption) {
			return (bitSize + 7) / 8;
		} else {
			return ((bitSize + 7) / 8) - 1;
		}
	}

	public void init(boolean forEncryption, CipherParameters param) {
		key = (RsaKeyParameters) param;
		this.forEncryption = forEncryption;
	}

	/**
	 * With a CRT private key, two half-size exponentiations are recombined, giving the same result
	 * as input^d mod n.
	 */
	public BigInteger processBlock(BigInteger input) {
		if (key instanceof RsaPrivateCrtKeyParameters) {
			RsaPrivateCrtKeyParameters crtKey = (RsaPrivateCrtKeyParameters) key;

			BigInteger p = crtKey.getP();
			BigInteger q = crtKey.getQ();
			BigInteger dP = crtKey.getDP();
			BigInteger dQ = crtKey.getDQ();
			BigInteger qInv = crtKey.getQInv();

			BigInteger mP, mQ, h, m;

			// mP = ((input mod p) ^ dP)) mod p
			mP = (((input).remainder(p)).modPow(dP, p));

			// mQ = ((input mod q) ^ dQ)) mod q
			mQ = (((input).remainder(q)).modPow(dQ, q));

			// h = qInv * (mP - mQ) mod p
			h = mP.subtract(mQ);
			h = h.multiply(qInv);
			h = h.mod(p); // mod (in Java) returns the positive residual

			// m = h * q + mQ
			m = h.multiply(q);
			m = m.add(mQ);
			return m;
		} else {
			// Encrypting with a public key, or using a non-CRT key, is plain exponentiation modulo
			// n.
			return input.modPow(key.getExponent(), key.getModulus());
		}
	}
}
