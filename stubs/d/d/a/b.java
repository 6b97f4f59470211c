// Stand-in: the audio encoder (shrunk name) that app.audio.SoundDetector hands loud chunks to;
// the encoder library is not to be had, so no chunk is ever taken.
package d.d.a;

public class b {
    private final d.d.d.b settings;

    public b(d.d.d.b settings) {
        this.settings = settings;
    }

    /** Encodes one PCM chunk; answers whether it was taken: never here. */
    public boolean i(byte[] pcm) {
        return false;
    }
}
