package app.license2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.crypto.CryptoUtil;
import app.crypto.DefaultKeys;
import app.crypto2.RsaEngine;
import app.license.LicenseInfo;
import app.license.LicenseRequest;
import app.license.StoredLicense;
import fendelor.apps.common.DeviceKeyStore;

/**
 * Reads licence blocks: the server signs them with its RSA key, so only what opens with
 * DefaultKeys and names this device is taken.
 */
public class BlockIo {

	/** Opens the signed blocks of data with the public key and reads the licence from them. */
	static StoredLicense parse(byte[] data) throws Exception {
		RsaEngine rsa = new RsaEngine();
		// false selects decryption; with the public key this recovers what the server signed.
		rsa.init(false, DefaultKeys.defaultKey);
		// Block size in whole bytes, e.g. a 1024-bit modulus gives (1024+7)/8 = 128.
		int block = (DefaultKeys.defaultKey.getModulus().bitLength() + 7) / 8;
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += block) {
			// The last block may be shorter when the data length is not a multiple of the block
			// size; empty data writes nothing.
			plain.write(rsa.processBlock(data, off, Math.min(block, data.length - off)));
		}
		StoredLicense license = new StoredLicense();
		license.readFrom(new ByteArrayInputStream(plain.toByteArray()));
		return license;
	}

	/** A licence of this protocol, issued for this device's id. */
	static boolean isValid(StoredLicense license) {
		// A licence with another protocol number or without a nonce is rejected before the device
		// id is read.
		if (license == null || license.protocolVersion != 0x7531 || license.nonce == null) {
			return false;
		}
		byte[] device = DeviceKeyStore.getInstance().getDeviceId();
		// Both sides go through normalizeKey so they are compared in the same form; no device id
		// means no valid licence.
		return device != null && StoredLicense.equalsKey(CryptoUtil.normalizeKey(license.nonce), CryptoUtil.normalizeKey(device));
	}

	/** The content key material a licence carries. */
	static byte[] serialize(LicenseInfo license) {
		// Anything that is not a StoredLicense must be a LicenseRecord, or the cast throws
		// ClassCastException.
		return license instanceof StoredLicense ? ((StoredLicense) license).digest : ((LicenseRecord) license).checksum;
	}

	/** A licence request for content, sent with this device's id. */
	public static LicenseRequest create(byte[] contentId, byte[] licenseId, int keyNr) {
		// Carries the normalised device id that isValid later matches against the licence's nonce.
		return new LicenseRequest(contentId, licenseId, keyNr, "", CryptoUtil.normalizeKey(DeviceKeyStore.getInstance().getDeviceId()), 0);
	}
}
