package app.audio;

import java.io.IOException;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import javax.microedition.midlet.MIDlet;

import app.ui.Policy;
import app.util.TextUtils2;

import k.a.service.Lifecycle;
import k.a.service.ServiceRegistry;

/**
 * The app's sounds on Android: alert sounds beep, sound files play through MediaPlayer, recordings
 * go through the remote service (AudioSession) and vibration through the Vibrator.
 */
public class SoundRegistry implements ServiceRegistry {

	private final Vibrator vibrator;

	public SoundRegistry(Context context) {
		// Null when the device has no vibrator service; clear and isEmpty check for that.
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Vibrates for half a second.
	 */
	public void clear() {
		if (vibrator != null)
			vibrator.vibrate(500);
	}

	/**
	 * Recording is offered while the remote service client is registered.
	 */
	public boolean isConnected() {
		return MIDlet.findService(ServiceClient.class) != null;
	}

	/**
	 * A player for the sound file: pause starts it, stop stops it, resume releases it.
	 */
	public Lifecycle findService(String file) {
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(TextUtils2.stripFileUrl(file));
			// prepare is synchronous, so this blocks until the file is loaded.
			player.prepare();
		} catch (IOException e) {
			// A failed load releases the native player before rethrowing, and the IOException
			// leaves wrapped as an unchecked exception.
			player.release();
			throw new RuntimeException(e);
		}
		// Once resume has released the player, it must not be started or stopped again.
		return new Lifecycle() {
			public void pause() {
				player.start();
			}

			public void resume() {
				player.release();
			}

			public void stop() {
				player.stop();
			}
		};
	}

	/**
	 * A recorder into the file: pause starts, stop ends, resume releases; null while the remote
	 * service is not bound.
	 */
	public Lifecycle getService(String file) {
		return AudioSession.startAudioSession(file);
	}

	/**
	 * The extension of recorded files.
	 */
	public String getDefaultName() {
		return "amr";
	}

	/**
	 * Whether the device can vibrate.
	 */
	public boolean isEmpty() {
		// False both when the service is missing and when the device reports no vibrator.
		return vibrator != null && vibrator.hasVibrator();
	}

	/**
	 * Sound files can always be chosen.
	 */
	public boolean isRunning() {
		return true;
	}

	/**
	 * Plays the alert's sound.
	 */
	public void register(Policy alert) {
		alert.check(null);
	}
}
