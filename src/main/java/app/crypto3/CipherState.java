package app.crypto3;

import app.crypto.BlockStreamCipher;
import app.crypto.StreamCipherBase;
import app.license2.LicenseManager;
import fendelor.apps.common.DeviceKeyStore;

/**
 * How a map's tiles are enciphered, and the cipher keyed for them once, so that the tiles of one
 * map share it: mode 3 takes its key from the licence for the content key, mode 1 from the device
 * key, mode 4 from the device key mixed by the remote key number.
 */
public class CipherState {
	public final int mode;
	public final byte[] key;
	public final int keyId;
	public final int remoteKeyNr;
	private StreamCipherBase cipher;

	public CipherState(int mode, byte[] key, int keyId, int remoteKeyNr) {
		this.mode = mode;
		this.key = key;
		this.keyId = keyId;
		this.remoteKeyNr = remoteKeyNr;
	}

	boolean matches(int mode, byte[] key, int keyId, int remoteKeyNr) {
		// The key is compared by reference: only the very same array reuses this state, and an
		// equal copy keys a new cipher.
		return this.mode == mode && this.key == key && this.keyId == keyId && this.remoteKeyNr == remoteKeyNr;
	}

	/** The keyed cipher, reset to its start; null when no licence (or device key) gives the key. */
	synchronized StreamCipherBase open() throws Exception {
		// Keyed once and then kept; later calls only reset it. A null result is not stored, so the
		// next call tries to key it again.
		if (cipher == null) {
			BlockStreamCipher c = new BlockStreamCipher();
			if (mode == 4) {
				c.init(DeviceKeyStore.getInstance().computeHash(null, remoteKeyNr).digest, 0);
				cipher = c;
			} else {
				// Modes other than 3 pass no content key to the licence manager.
				cipher = LicenseManager.getInstance().fillLicenseFile(c, mode == 3 ? key : null);
			}
		}
		if (cipher != null) {
			// Every stream deciphers from the start of the key stream, so each open must reset it.
			cipher.reset();
		}
		return cipher;
	}
}
