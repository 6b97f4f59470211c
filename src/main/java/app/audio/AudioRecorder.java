package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import app.util.Logger2;

import k.a.service.Disposable;
import k.a.service.SensorStream;

public class AudioRecorder implements SensorStream, Disposable {
    private AudioRecord recorder = null;
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int bitsPerSample = 16;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private boolean paused;
    public static int DEFAULT_BUFFER_SIZE = 4096;
    /**
     * 4096 * 16 / 8 gives 8192.
     */
    private int bufferSize = DEFAULT_BUFFER_SIZE * 16 / 8;

    private AudioRecord createAudioRecord() {
        return new AudioRecord(audioSource,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize);
    }

    public AudioRecorder() {
        this(null);
    }

    public AudioRecorder(Handler messageHandler) {
        recorder = createAudioRecord();
        AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    }


    /**
     * Allocates bufferSize * bitsPerSample / 8 bytes, 8192 * 16 / 8 = 16384, which is twice the
     * buffer size given to AudioRecord. It is returned zero-filled when there is no recorder.
     */
    private byte[] readAudio() {
        int bytesNeeded = bufferSize * bitsPerSample / 8;
        byte[] data = new byte[bytesNeeded];
        if (recorder != null) {
            // The paused flag is true while start() has recording running. When it is false, this
            // call starts recording for one read and stops it again, so a one-off read leaves the
            // recorder in the state it found it.
            boolean mustStart = !paused;
            if (mustStart) {
                recorder.startRecording();
            }
            recorder.read(data, 0, data.length);
            if (mustStart) {
                recorder.stop();
            }
        }
        return data;
    }

    @Override
    public int getMinValue() {
        return bitsPerSample;
    }

    @Override
    public int getMaxValue() {
        int max = 0;
        if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
            max = 1;
        } else if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) {
            max = 2;
        }
        return max;
    }

    @Override
    public byte[] readBuffer() {
        return readAudio();
    }

    @Override
    public int getSampleCount() {
        return sampleRate;
    }

    @Override
    public void start() {
        try {
            if (!paused) {
                paused = true;
                recorder.startRecording();
            }
        } catch (Exception ex) {
            Logger2.logErrorDetail("AudioListenerService::start: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void stop() {
        try {
            if (paused) {
                paused = false;
                recorder.stop();
            }
        } catch (Exception ex) {
            Logger2.logErrorDetail("AudioListenerService::stop: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void dispose() {

    }
}
