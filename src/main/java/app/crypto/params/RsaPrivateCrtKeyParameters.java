/*
 * Carries the RSA factors p and q and the CRT values dP, dQ and qInv, which RsaCoreEngine uses in
 * place of one modPow over the full modulus.
 */
package app.crypto.params;

import java.math.BigInteger;

public class RsaPrivateCrtKeyParameters extends RsaKeyParameters {
	private BigInteger p;
	private BigInteger q;
	private BigInteger dp;
	private BigInteger dq;
	private BigInteger qInv;

	public BigInteger getDP() {
		return dp;
	}

	public BigInteger getDQ() {
		return dq;
	}

	public BigInteger getP() {
		return p;
	}

	public BigInteger getQ() {
		return q;
	}

	public BigInteger getQInv() {
		return qInv;
	}

	protected RsaPrivateCrtKeyParameters() {
		super(false, null, null);
	}

}
