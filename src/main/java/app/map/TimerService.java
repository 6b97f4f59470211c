package app.map;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import app.location2.TimeoutTimer;
import app.map4.MapView;

/**
 * Checks the timeout timers of the shown map view once a second.
 */
public final class TimerService
{
	public static final TimerService instance = new TimerService();

	private final Vector<TimeoutTimer> timers = new Vector<TimeoutTimer>();
	private MapView view;
	private Timer clock;

	/** Timers are checked while a view is attached. */
	public void attach( MapView view)
	{
		this.view = view;
	}

	public synchronized void addTimer( TimeoutTimer timer)
	{
		// Adding the same timer twice leaves one entry.
		if( !timers.contains( timer))
			timers.addElement( timer);
		// One clock serves every timer; it is made on the first add and is not cancelled here.
		if( clock != null)
			return;
		// A daemon thread, so it does not keep the process alive.
		clock = new Timer( true);
		clock.schedule( new TimerTask() {
			@Override
			public void run()
			{
				if( view == null)
					return;
				// A snapshot, so a timer added during a pass waits for the next tick.
				Object[] all = timers.toArray();
				for( int i = 0; i < all.length; i++)
					( (TimeoutTimer) all[ i]).checkTimeout();
			}
		}, 1000, 1000);
	}
}
