package app.crypto2;

/**
 * Marker for the key material a cipher is initialised with (e.g. RsaKeyParameters).
 */
public interface CipherParameters {
}
