package app.crypto.params;

import app.crypto2.BigNumber;

/**
 * CRT form of an RSA private key: the primes p and q, the exponents dP and dQ, and qInv.
 */
public class RsaPrivateCrtKeyParameters extends RsaKeyParameters {
	private BigNumber p;
	private BigNumber q;
	private BigNumber dp;
	private BigNumber dq;
	private BigNumber qInv;

	public BigNumber getDP() {
		return dp;
	}

	public BigNumber getDQ() {
		return dq;
	}

	public BigNumber getP() {
		return p;
	}

	public BigNumber getQ() {
		return q;
	}

	public BigNumber getQInv() {
		return qInv;
	}

	/**
	 * The modulus and exponent passed to super are null, so code that calls getModulus gets null.
	 */
	protected RsaPrivateCrtKeyParameters() {
		super(false, null, null);
	}

}
