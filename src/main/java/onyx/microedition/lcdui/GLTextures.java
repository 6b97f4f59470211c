package onyx.microedition.lcdui;

import javax.microedition.khronos.opengles.GL10;

public class GLTextures {
	/**
	 * Creates a texture with linear filtering and edge clamping and leaves it bound, so the next
	 * texImage2D calls upload into it.
	 */
	public static int createTexture(GL10 gl) {
		int[] ids = new int[1];
		// Needs the GL context current on the calling thread.
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		// Linear filtering on both minify and magnify, with no mipmaps.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Clamping keeps edge samples from wrapping round to the opposite side.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		return ids[0];
	}
}
