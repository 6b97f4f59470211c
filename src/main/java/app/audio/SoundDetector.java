/*
 * Flags 16-bit PCM frames that are louder than recent frames and that the whistle detector then
 * accepts. configure must run first, because it builds the header, the WhistleApi and the
 * amplitude window that exceedsThreshold reads and then updates.
 */
package app.audio;

import com.musicg.api.WhistleApi;
import com.musicg.wave.WaveHeader;

import filter.RunningSums;

public class SoundDetector {

    WhistleApi encoder;
    WaveHeader settings;
    
    
 /** 
  * Averages the absolute values of 16-bit little-endian samples and scales the result down.
  */
	public int computeAmplitude(byte[] pcm) {
		// Expects a non-zero, even length. Integer division gives a quarter of the mean absolute
		// sample: samples 1000 and -3000 give 4000 / 4 / 2 = 500.
		int cbPcm = pcm.length;
		float rmsAmpl = 0.0f;
		// walk through all PCM data
		// 16bit samples
		int sumSquares = 0;
		for (int i = 0; i < cbPcm; i += (2)) {

			// convert pairs of bytes into signed sample values
			short sample = (short) ((pcm[i] & 0xFF)
					| (pcm[i + 1] << 8));

			sumSquares += Math.abs(sample);
		}
		rmsAmpl = (float) (sumSquares / cbPcm / 2);
		return (int) rmsAmpl;
	}

	public boolean exceedsDefaultThreshold(byte[] b) {
		return exceedsThreshold(b, 1.75);
	}
	
	public boolean exceedsThreshold(byte[] b, double factor) {
		boolean find = false;
        if(b != null) {
            // average of the recently pushed amplitudes
            double threshold = window.sumAt(0)/bufferSize;
            // The threshold is read before this frame is pushed, so a frame is compared only with
            // earlier ones: with factor 1.75 and an average of 400, it must exceed 700.
            int l = computeAmplitude(b);
            window.push1(l);

            if(l > threshold * factor) {
                if(encoder != null) {
                    long t = System.currentTimeMillis();
                    find = encoder.isWhistle(b);
                    long t2 = System.currentTimeMillis();
                }
            }
        }
        return find;
    }

	private int bufferSize;
	
    public void configure(int samplerate, int depth, int channels) {
        settings = new WaveHeader();
        settings.setSampleRate(samplerate);
        settings.setBitsPerSample(depth);
        settings.setChannels(channels);
        encoder        = new WhistleApi(settings);

        setBufferSize(15);
    }


    private RunningSums window;
    /**
     * Clamping to at least 1 keeps the divisor in exceedsThreshold non-zero, and each call starts
     * an empty window.
     */
    public void setBufferSize(int size) { window = new RunningSums(bufferSize = Math.max(1,size), 1); }

}
