package standin;

import java.io.FileOutputStream;
import java.io.IOException;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the companion app's bound service that records sounds for the app
 * (`app.audio.ServiceClient` binds "onyx.services.ServerService" and sends it Messenger messages:
 * 10 the file name, 11 start, 12 stop, 13 release). The companion app and the microphone can't be
 * had here, so it records silence: an AMR file (the "#!AMR" header, then one no-data frame per
 * 20 ms of recording) that exists and plays. StartApp hands it to the bind.
 */
public class RecorderServiceStandIn extends Handler {

	private String file;
	private long started;

	public RecorderServiceStandIn() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (msg.what == 10) {
				file = String.valueOf(msg.getData().getCharSequence("file"));
			} else if (msg.what == 11 && file != null) {
				started = System.currentTimeMillis();
			} else if (msg.what == 12 && file != null && started > 0) {
				// the name is a file URL without its "file://", as the app's file layer reads it
				try (FileOutputStream out = new FileOutputStream(file.startsWith("/") ? file : "/" + file)) {
					out.write("#!AMR\n".getBytes("US-ASCII"));
					// AMR-NB frame header 0x7C: no data, 20 ms each
					for (long ms = 0; ms < Math.max(20, System.currentTimeMillis() - started); ms += 20)
						out.write(0x7C);
				}
				started = 0;
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
