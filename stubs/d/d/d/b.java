// Stand-in: the settings (shrunk name) of the audio encoder that app.audio.SoundDetector feeds;
// the encoder library is not to be had. It keeps the format it is given.
package d.d.d;

public class b {
    public int sampleRate, bitDepth, channels;

    public void g(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void f(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    public void h(int channels) {
        this.channels = channels;
    }
}
