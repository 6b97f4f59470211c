/*
 * Contract for block ciphers: call init with direction and key, then processBlock on byte slices.
 */
package app.crypto2;

public interface AsymmetricBlockCipher {
	void init(boolean forEncryption, CipherParameters params);

	byte[] processBlock(byte[] in, int inOff, int inLen);
}
