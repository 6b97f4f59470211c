/*
 * Base type that lets key parameters be passed wherever CipherParameters is expected.
 */
package app.crypto.params;

import app.crypto2.CipherParameters;

public class AsymmetricKeyParameter implements CipherParameters {
	public AsymmetricKeyParameter(boolean privateKey) {

	}
}
