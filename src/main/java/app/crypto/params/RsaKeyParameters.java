package app.crypto.params;

import app.crypto2.BigNumber;

/**
 * RSA key made up of a modulus and a public or private exponent.
 */
public class RsaKeyParameters extends AsymmetricKeyParameter {
	private BigNumber modulus;
	private BigNumber exponent;

	public RsaKeyParameters(boolean isPrivate, BigNumber modulus,
			BigNumber exponent) {
		super(isPrivate);
		this.modulus = modulus;
		this.exponent = exponent;
	}

	public BigNumber getExponent() {
		return exponent;
	}

	public BigNumber getModulus() {
		return modulus;
	}
}
