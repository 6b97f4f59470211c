/*
 * Holds an RSA modulus and exponent; RsaCoreEngine reads the modulus to size its blocks and, for
 * keys without CRT values, the exponent for a single modPow.
 */
package app.crypto.params;

import java.math.BigInteger;

public class RsaKeyParameters extends AsymmetricKeyParameter {
	private BigInteger modulus;
	private BigInteger exponent;

	public RsaKeyParameters(boolean isPrivate, BigInteger modulus,
			BigInteger exponent) {
		super(isPrivate);
		this.modulus = modulus;
		this.exponent = exponent;
	}

	public BigInteger getExponent() {
		return exponent;
	}

	public BigInteger getModulus() {
		return modulus;
	}
}
