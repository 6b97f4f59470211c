/*
 * Runs a location provider's read loop. connect gets the protocol and stream from the subclass's
 * createProtocol and createReader, sets the connecting state and starts a thread on run. Each pass
 * of run asks the protocol for a fix and stores it as lastFix. Active or paused fixes go to a
 * ParseThread, which delivers at most one per 800 ms sleep to heading, altitude and listener
 * processing. Failures set the idle state and, past the thresholds in run, close the stream and
 * retry createReader(1) up to four times before the loop ends.
 */
package app.gps;

import java.io.IOException;

import app.geo.Fix;
import app.util.MessageException;
import app.location2.HeadingTracker;
import app.location2.LocationProvider;
import app.track.TrackState;
import app.util.Logger2;
import app.util.TextUtils2;
import shared.onyx.lang.StringTable;

abstract class GpsReceiverBase  extends LocationProvider implements
		Runnable {

	abstract protected GpsProvider createProtocol();

	abstract protected GpsStream createReader(int state);

	// Passes fixes on at a fixed interval; new fixes are dropped while one is pending.
	class ParseThread extends Thread {

		private int interval;
		/**
		 * submit sets pending, and run clears it after delivery. While it is set, further submits
		 * are dropped, so the fix delivered is the first one submitted after the last delivery.
		 */
		private boolean pending=false;
		TrackState fix = null;
		boolean stopRequested = false;

		public ParseThread(int intervall) {
			this.interval = intervall;
		}
		
		public void submit(TrackState fix) {
			if (pending )
				return;
			
			this.fix=fix;
			pending = true;
		}

		void shutdown() {
			if (isAlive()) {
				stopRequested = true;
				try {
					// join returns once run sees stopRequested, which can take up to one sleep
					// interval.
					join();
				} catch (Exception ex) {
				}
			}
		}

		@Override
		public void run() {
			while ( !stopRequested) {
				try {
					Thread.sleep(interval);
				} catch (Exception ex) {
				}

				if (pending ) {
					try{
					// Only active fixes feed the heading tracker; paused ones still reach altitude
					// processing and listeners.
					if (fix.isActive())
						HeadingTracker.processSample(fix);
					processAltitude(fix);
					fireLocation(fix);
					} catch (Exception ex) {}
					// Cleared even when delivery threw, so one failing fix does not block later
					// ones.
					pending=false;
				}
			}
		}

	}

	GpsStream reader = null;
	GpsProvider protocol = null;
	/**
	 * Created and started anew each time run begins.
	 */
	ParseThread watchdog;
	boolean stopped = false;

	TrackState lastFix = null;
	Thread thread = null;
	/**
	 * Reconnect attempts since the last good read; run resets it on each fix and stops once it
	 * reaches 4.
	 */
	int reconnects = 0;
	// 1 = receiving, 2 = connecting, 3 = idle
	int state = 3;

	private void closeReader() {
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception ex) {
				Logger2.logErrorDetail("Closing Reader failed!", ex);
			}
			// Cleared even if close failed, so run treats the stream as gone.
			reader = null;
		}

	}

	private GpsStream initReader(int state) {
		GpsStream myReader = createReader(state);
		if (myReader != null) {
			try {
				if (protocol != null)
					protocol.setListener(myReader);
			} catch (Exception ex) {
				Logger2.logErrorDetail("createReaderInternal", ex);
				if (myReader != null)
					myReader.close();
				throw ex;
			}
		}

		return myReader;

	}

	private void setProtocol(GpsProvider protocol) {
		this.protocol = protocol;
	}


	private void setReader(GpsStream reader) {
		this.reader = reader;
	}

	protected void doStart( int state) {
		// Does nothing while the read thread is running.
		if (!isThreadAlive()) {
			connect(state);
		}
	}

	protected void doStop() {
		if (!stopped) {
			try {
				// The parse thread is stopped first. Setting stopped then lets run leave its loop,
				// and join waits for run's own cleanup.
				if (watchdog != null)
					watchdog.shutdown();

				stopped = true;
				if (isThreadAlive())
					thread.join();
			} catch (Exception ex) {
				Logger2.logErrorDetail("Close Reader failed!", ex);
			}
			protocol = null;
			thread = null;
			state = 3;
			try
			{fireLocation(null);}
			catch (Exception ex)
			{
				Logger2.logErrorDetail("Close Reader failed!", ex);
			}
		}
	}

	public void connect( int mode) {
		try {
			// connect and the reconnect block in run both hold this monitor, so they never build
			// readers at the same time.
			synchronized (this) {
				if (isThreadAlive()) {
					Logger2.warn(StringTable.readerAlreadyRunning);
					return;
				}
				setProtocol(createProtocol());
				GpsStream reader = initReader(mode);
				if (reader != null) {
					// State 2 (connecting) lasts until run reads its first fix and sets 1; a null
					// fix tells listeners of the change.
					state = 2;
					fireLocation(null);
					startReading(reader);
				} else {
					state = 3;
					fireLocation(null);
				}
			}

		} catch (Exception ex) {
			// Listeners see the idle state before the exception is rethrown.
			state = 3;
			fireLocation(null);
			Logger2.logErrorDetail("Open Reader failed!", ex);
			throw ex;
		}
	}

	protected boolean isThreadAlive() {
		return thread != null && thread.isAlive();
	}

	protected void startReading(GpsStream myReader) {
		// Cleared before the checks, so a later doStop acts again even if no thread starts here.
		stopped = false;
		if (myReader == null) {
			Logger2.errorLine("start reader==0");
			return;
		}
		if (protocol == null) {
			Logger2.errorLine("mProtocolHandler==0");
			return;
		}
		if (isThreadAlive()) {
			Logger2.errorLine("start - Thread was already started!");
			throw new RuntimeException(StringTable.threadAlreadyStarted);
		}

		setReader(myReader);
		thread = new Thread(this, "GpsReceiverBase");
		thread.start();
	}

	@Override
	public Fix getLastLocation() {
		synchronized (this.getClass()) {
			return lastFix;
		}
	}

	@Override
	public void run() {
		boolean reconnect = false;
		int nioCnt = 0;
		int cnt = 0;
	
		watchdog = new ParseThread(800);
		watchdog.start();

		while (!stopped) {
			try {
				if (reader != null) {
					// Blocks on the protocol for the next fix; the exception type chooses the
					// recovery below.
					TrackState fix = protocol.open();

					state = 1;
					reconnects = 0;
					cnt = 0;
					nioCnt = 0;

					// Every fix becomes lastFix, but only active or paused ones go to the parse
					// thread.
					if (fix.isActive() || fix.isPaused())
						watchdog.submit(fix);

					lastFix = fix;
					toggleBlink();

					cnt = 0;
					nioCnt = 0;
					reconnect = false;
				} else
					Logger2.errorLine("We do not have a reader! reconnect: " + reconnect);

			} catch (IOException ex) {
				state = 3;
				fireLocation(null);
				Logger2.logErrorDetail("IO failed!", ex);
				// nioCnt is at least 1 after the increment, so each IOException leads to a
				// reconnect.
				reconnect = ++nioCnt > 0;
			} catch (MessageException perr) {
				Logger2.logErrorDetail("readGpsInformation failed (parser error)!", perr);
				state = 3;
				fireLocation(null);
				// Parser errors (the protocol read no fix in time) reconnect only after more than
				// 10 without a good fix, which resets the count.
				if (++cnt > 10)
					reconnect = true;
			} catch (Exception e1) {
				state = 3;
				fireLocation(null);
				Logger2.logErrorDetail("readGpsInformation failed!", e1);
				reconnect = true;
			}

			// reader == null also covers a failed reconnect, so the next pass tries again until
			// the limit.
			if (reconnect || reader == null) {
				closeReader();
				// For example, after four attempts without a good read, reconnects is 4, so
				// stopped is set and the loop ends instead of trying a fifth time.
				if (reconnects < 4) {
					try {
						Thread.sleep(1000);
					} catch (Exception e1) {
					}
					synchronized (this) {
						reconnects++;
						Logger2.info("Before reconnect, trial: " + reconnects, 30);
						try {
							reader = initReader(1);
						} catch (Exception e1) {
							String message = TextUtils2.substitute(StringTable.reconnectFailed,
									new String[] { "" + reconnects });

							Logger2.logErrorDetail(message + "\n\nException:\n", e1);
						}

						Logger2.info("After reconnect, trial: " + reconnects, 30);
						continue;
					}
				} else {
					stopped = true;

					String message = TextUtils2.substitute(StringTable.reconnectFailed,
							new String[] { "" + reconnects });

					Logger2.warn(message);
				}
			}
		}
		// Runs after doStop as well as after too many reconnects, and closes the stream, which
		// doStop does not close itself.
		watchdog.shutdown();
		state = 3;
		fireLocation(null);
		stopped = true;
		closeReader();
		protocol = null;
		Logger2.info("GpsReceiverBase - Left Thread!", 30);

	}

	@Override
	protected int getProviderState() {
		return state;
	}
}
