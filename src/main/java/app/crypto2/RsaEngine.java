/*
 * Byte-level RSA cipher that creates one RsaCoreEngine on the first init and reuses it for later
 * inits, then per block turns bytes into a number, exponentiates it and turns it back into bytes.
 */
package app.crypto2;

public class RsaEngine implements AsymmetricBlockCipher {
	private RsaCoreEngine engine;

	@Override
	public void init(boolean forEncryption, CipherParameters param) {
		if (engine == null) {
			engine = new RsaCoreEngine();
		}
		engine.init(forEncryption, param);
	}

	@Override
	public byte[] processBlock(byte[] in, int inOff, int inLen) {
		// With no prior init there is no engine, so processBlock fails at once.
		if (engine == null) {
			throw new IllegalStateException("RSA engine not initialised");
		}
		return engine.convertOutput(engine.processBlock(engine.convertInput(in,
				inOff, inLen)));
	}
}
