package app.crypto;

import app.util.TextUtils2;

/**
 * Stream cipher that XORs data in place with a key dependent keystream.
 * Can be used for encryption and decryption.
 *
 */
public class BlockStreamCipher extends StreamCipherBase {
	/**
	 * Holds all key dependent tables and the keystream position. The cipher keeps one instance and
	 * reuses it across init calls.
	 */
	private static class CipherState {
		
		/**
		 * encryptBlock indexes this with (x & 0x7fc)/4, which ranges over 0..511.
		 */
		int[] keyTable= new int[520]; // Key dependent table
		/**
		 * encryptBlock reads entries 0..255, four per inner iteration.
		 */
		int[] sBox= new int[265]; // Key dependent S-box
		/**
		 * encryptBlock reads entries 0..15, four per outer round.
		 */
		int[] mixBuffer= new int[20]; // Key dependent mixin vector
		/**
		 * One encryptBlock call writes 4 rounds x 64 iterations x 16 bytes = 4096 bytes, filling
		 * this exactly.
		 */
		byte[] keystream= new byte[4096]; // keystream buffer
		
		int counter; // Counter for encryption blocks
		/**
		 * A value of 4096 means the buffer is used up, so crypt refills or wraps before the next
		 * byte.
		 */
		int keyPos; // Position in keystream
		/**
		 * The counter value that reset returns to.
		 */
		int subkeyIndex= 0;
		
		private static String arrayToString(final int[] a) {
			StringBuffer sb= new StringBuffer();
			for (int i= 0; i < a.length; i++)
				sb.append((a[i] + " "));
			return sb.toString();
		}
		
		@Override
		public String toString() {
			return new StringBuffer() 
				.append("subkeynr: " + subkeyIndex + "\n\r") 
				.append("counter : " + counter + "\n\r") 
				.append("ks_pos  : " + keyPos + "\n\r") 
				.append("ks_buf  :\n\r" + TextUtils2.toHexString(keystream) + "\n\r") 
				.append("t       :\n\r" + arrayToString(keyTable) + "\n\r") 
				.append("s       :\n\r" + arrayToString(sBox) + "\n\r") 
				.append("r       :\n\r" + arrayToString(mixBuffer) + "\n\r") 
				.toString();
		}
	};

	/**
	 * f1 chooses, f2 and f4 take parity, f3 takes the majority, as in the SHA-1 rounds.
	 */
	private static int f1(int x, int y, int z) { return (x & y) | (~x & z); }
	private static int f2(int x, int y, int z) { return x ^ y ^ z; }
	private static int f3(int x, int y, int z) { return (x & y) | (x & z) | (y & z); }
	private static int f4(int x, int y, int z) { return x ^ y ^ z; }

	/**
	 * rotate1 rotates left by 5 and rotate2 rotates left by 30.
	 */
	private static int rotate1(int n) { return (n << 5) | (n >>> 27); }
	private static int rotate2(int n) { return (n << 30) | (n >>> 2); }
	
	/**
	 * Runs the SHA-1 compression rounds with the first 20 key bytes as the
	 * initial state and the mixin as the only non-zero message word.
	 * Writes the five result words to out[0..4].
	 */
	private int processBlock (final byte[] in, final int mixin, final int[] out) {
		final int[] buf= new int[80];
		int a0= readIntBe(in, 0);
		int a1= readIntBe(in, 4);
		int a2= readIntBe(in, 8);
		int a3= readIntBe(in, 12);
		int a4= readIntBe(in, 16);

		int e= a4;
		int a= a0;
		int b= a1;
		int c= a2;
		int d= a3;
		int tt;

		// Only word 0 carries input, so the result depends only on the first 20 key bytes and the
		// mixin.
		buf[0]= mixin;
		for (int i= 1; i < 16; ++i)
			buf[i]= 0;

		for (int i= 16; i < 80; ++i)
			buf[i]= buf[i - 3] ^ buf[i - 8] ^ buf[i - 14] ^ buf[i - 16];

		int i= 0;
		while (i < 20) {
			tt= rotate1(a) + f1(b, c, d) + e + buf[i++] + 0x5A827999;
			e= d;
			d= c;
			c= rotate2(b);
			b= a;
			a= tt;
		}
		while (i < 40) {
			tt= rotate1(a) + f2(b, c, d) + e + buf[i++] + 0x6ED9EBA1;
			e= d;
			d= c;
			c= rotate2(b);
			b= a;
			a= tt;
		}
		while (i < 60) {
			// Subtracting here is the same as adding 0x8F1BBCDC modulo 2^32.
			tt= rotate1(a) + f3(b, c, d) + e + buf[i++] - 0x70E44324;
			e= d;
			d= c;
			c= rotate2(b);
			b= a;
			a= tt;
		}
		while (i < 80) {
			// Subtracting here is the same as adding 0xCA62C1D6 modulo 2^32.
			tt= rotate1(a) + f4(b, c, d) + e + buf[i++] - 0x359D3E2A;
			e= d;
			d= c;
			c= rotate2(b);
			b= a;
			a= tt;
		}

		// The input state is added back word by word, with int overflow wrapping.
		a0= a0 + a;
		a1= a1 + b;
		a2= a2 + c;
		a3= a3 + d;
		a4= a4 + e;

		out[0]= a0;
		out[1]= a1;
		out[2]= a2;
		out[3]= a3;
		out[4]= a4;
		
		return 0;
	}
	
	/**
	 * rotate3 rotates left 24, rotate4 left 16, rotate5 left 8, rotate6 left 23.
	 */
	private static int rotate3(final int a) { return (a << 24) | (a >>> 8); }
	private static int rotate4(final int a) { return (a << 16) | (a >>> 16); }
	private static int rotate5(final int a) { return (a << 8) | (a >>> 24); }
	private static int rotate6(final int a) { return (a << 23) | (a >>> 9); }
	
	/**
	 * Writes i little-endian to out[pos..pos+3]. The caller must leave room for 4 bytes.
	 */
	private static final void writeIntLe(int i, int pos, final byte[] out) {
		out[pos+0]= (byte) (i & 0xFF);
		out[pos+1]= (byte) ((i >> 8) & 0xFF);
		out[pos+2]= (byte) ((i >> 16) & 0xFF);
		out[pos+3]= (byte) ((i >> 24) & 0xFF);
	}

	/**
	 * Fills the keystream buffer with the output generated for the given counter.
	 */
	private int encryptBlock(final CipherState state, int counter, byte[] ks) {
		int a, b, c, d;
		int tmp, tmp2;
		int savedA, savedB, savedC, savedD;
		int outpos= 0;

		// outpos is not reset between rounds, so each round writes the next 1024 bytes.
		for (int ri= 0; ri < 4; ri++) {
			a= (counter ^ state.mixBuffer[ri*4 + 0]);
			b= (rotate3(counter) ^ state.mixBuffer[ri*4 + 1]);
			c= (rotate4(counter) ^ state.mixBuffer[ri*4 + 2]);
			d= (rotate5(counter) ^ state.mixBuffer[ri*4 + 3]);

			// Run substitution rounds with the key dependent table.
			for (int n= 0; n < 2; ++n ) {
				// Bits 2..10 of the word pick a table entry in 0..511.
				tmp= state.keyTable[(a & 0x7fc)/4];
				a= rotate6(a);
				b= (b + tmp);

				tmp= state.keyTable[(b & 0x7fc)/4];
				b= rotate6(b);
				c= (c + tmp);

				tmp= state.keyTable[(c & 0x7fc)/4];
				c= rotate6(c);
				d= (d + tmp);

				tmp= state.keyTable[(d & 0x7fc)/4];
				d= rotate6(d);
				a= (a + tmp);
			}

			// Kept for the updates after each output group.
			savedA= a;
			savedB= b;
			savedC= c;
			savedD= d;

			tmp= state.keyTable[(a & 0x7fc)/4];
			a= rotate6(a);
			b= (b + tmp);
			tmp= state.keyTable[(b & 0x7fc)/4];
			b= rotate6(b);
			c= (c + tmp);
			tmp= state.keyTable[(c & 0x7fc)/4];
			c= rotate6(c);
			d= (d + tmp);
			tmp= state.keyTable[(d & 0x7fc)/4];
			d= rotate6(d);
			a= (a + tmp);

			// Do substitution rounds.
			for (int loop_count=0; loop_count < 64; loop_count++) {
				tmp= a & 0x7fc;
				b= b + state.keyTable[(tmp)/4];
				a= rotate6(a);
				b= b ^ a;

				tmp2= b & 0x7fc;
				c= c ^ state.keyTable[(tmp2)/4];
				b= rotate6(b);
				c= c + b;

				tmp= (c + tmp) & 0x7fc;
				d= d + state.keyTable[(tmp)/4];
				c= rotate6(c);
				d= d ^ c;

				tmp2= (tmp2 + d) & 0x7fc;
				a= a ^ state.keyTable[(tmp2)/4];
				d= rotate6(d);
				a= a + d;

				tmp= (tmp + a) & 0x7fc;
				b= b ^ state.keyTable[(tmp)/4];
				a= rotate6(a);

				tmp2= (tmp2 + b) & 0x7fc;
				c= c + state.keyTable[(tmp2)/4];
				b= rotate6(b);

				tmp= (c + tmp) & 0x7fc;
				d= d ^ state.keyTable[(tmp)/4];
				c= rotate6(c);

				tmp2= (tmp2 + d) & 0x7fc;
				a= a + state.keyTable[(tmp2)/4];
				d= rotate6(d);

				// Each iteration writes 16 bytes using sBox[4k..4k+3], so 64 iterations use all
				// 256 entries.
				writeIntLe(b + state.sBox[loop_count*4], outpos, ks);
				outpos += 4;
				
				writeIntLe(c ^ state.sBox[loop_count*4 + 1], outpos, ks);
				outpos += 4;
				writeIntLe(d + state.sBox[loop_count*4 + 2], outpos, ks);
				outpos += 4;
				writeIntLe(a ^ state.sBox[loop_count*4 + 3], outpos, ks);
				outpos += 4;

				// Odd iterations add back saved a and c, and even ones add saved d and b.
				if ((loop_count & 1) != 0) {
					a= (a + savedA);
					c= (c + savedC);
				} else {
					a= (a + savedD);
					c= (c + savedB);
				}
			}
		}
		return 0;
	}

	/**
	 * Set up the key dependent table, S-box and mixin vector.
	 */
	private int initState(final CipherState state, final byte[] key) {
		int l, si, ti, ri;
		int tmp[] = new int[5];

		// Set up key dependent table.
		for (si = 0; si < 510; si += 5) {
			processBlock(key, si/5, state.keyTable);
		}

		processBlock( key, 102, tmp);
		for (ti = 510; ti < 512; ti++)
			state.keyTable[ti]= tmp[ti - 510];

		// Set up key dependent S-box.
		processBlock(key, 819, tmp);
		for (ti = 0; ti < 4; ti++)
			state.sBox[ti]= tmp[ti + 1];
		for (ti = 4; ti < 254; ti += 5)
			processBlock(key, (ti+4096)/5, state.sBox);
		processBlock(key, 870, tmp);
		for (ti = 254; ti < 256; ti++)
			state.sBox[ti]= tmp[ti - 254];

		// Set up key dependent mixin vector.
		processBlock(key, 1638, tmp);
		for (l= 0; l < 3; l++)
			state.mixBuffer[l]= tmp[l + 2];
		for (ri= 3; ri < 13; ri+= 5) {
			processBlock(key, (ri+8192)/5, state.mixBuffer);
		}
		processBlock(key, 1641, tmp);
		for (ti= 13; ti < 16; ti++)
			state.mixBuffer[ti]= tmp[ti - 13];

		return 0;
	}

	/**
	 * Generates the next keystream block and advances the counter
	 */
	private void refillKeystream() {
		// Encrypt the next block.
		encryptBlock(this.state, this.state.counter, this.state.keystream);
		// Java int arithmetic lets the counter wrap on overflow.
		this.state.counter= this.state.counter + 1;
		this.state.keyPos= 0;
	}
	
	private static int readIntBe(byte[] x, int i) {
		return x[i] << 24
		   | x[i+1] << 16
		   | x[i+2] << 8
		   | x[i+3]; 
	}
	
	//
	// Stream decryptor state
	//
	private CipherState state= new CipherState(); 
	public boolean rekeyEachBlock= false;
	
	@Override
	public void update (byte[] buf, int from, int to) {
		// The third argument is passed to crypt as a length.
		crypt(buf, from, to);
	}
	
	
	/**
	 * Init the cipher engine with the given key and the start value of the counter.
	 */
	@Override
	public void init(byte[] key, int subkeyNr) {
		// The tables must be built before refillKeystream uses them.
		initState(this.state, key);
		
		this.state.counter= subkeyNr;
		this.state.subkeyIndex= subkeyNr;
		// Marks the buffer as used up.
		this.state.keyPos= 4096;
		
		// Without rekeying, this one block is the only keystream, and crypt then cycles through
		// it.
		if (!this.rekeyEachBlock) {
			refillKeystream();
		}
	}
	
	@Override
	public void reset() {
		// Only the counter and position are restored. Without rekeying, the buffer from init stays
		// and crypt restarts it from byte 0.
		this.state.counter= this.state.subkeyIndex;
		this.state.keyPos= 4096;
	}

	/** 
	 * Does the decryption/encryption by XORing the buffer in place with the keystream. 
	 * When the keystream is used up, it is either regenerated for the next counter
	 * or reused from its start.
	 */
	@Override
	public void crypt (byte[] buf, int from, int length) {
		final CipherState st= this.state;
		
		// Unlike the base class, length is not clamped to buf.length, so a range past the end
		// throws.
		for (int i= 0; i < length; ++i) {
			// create new keystream
			if (st.keyPos >= 4096) {
				if (this.rekeyEachBlock) {
					refillKeystream();
				} else {
					st.keyPos = 0;
				}
			}
			
			// Use up the keystream and increment the position in it.
			buf[i+from]= (byte) (buf[i+from] ^ st.keystream[st.keyPos]);
			st.keyPos++;
		}
	}
}
