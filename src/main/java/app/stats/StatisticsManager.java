package app.stats;

import app.geo.Coordinate;
import app.geo.Fix;
import app.util.ObjectList;

/**
 * Controls tracking and gives access to the statistics list by type or position.
 */
public interface StatisticsManager {

	/**
	 * Starts tracking for the given source.
	 */
	void start(Object source);

	/**
	 * Stops tracking.
	 */
	void stop(Object source);

	/**
	 * Adds a listener
	 * 
	 * @param aValue
	 */
	abstract void addListener(ChangeListener aValue);

	/**
	 * Gets a list of StatisticsValue objects to display.
	 * 
	 * @return A list of StatisticsValue objects
	 */
	abstract ObjectList<StatisticValue> getStatistics(int type);

	/**
	 * Gets the StatisticsValue at the given position.
	 * 
	 * @return The StatisticsValue, or null if the position is out of range
	 */
	abstract StatisticValue getStatisticAt(int position);

	/**
	 * Invokes update clients
	 */
	void updateFromGame(Fix aUpdate);

	/**
	 * Posts an event.
	 */
	void dispatchEvent(Coordinate event);

	/**
	 * True between start and stop.
	 */
	boolean isRunning();

	/**
	 * Resets and refreshes the statistics, then notifies the listeners.
	 */
	void refresh();


	/**
	 * Stops location updates and closes the session duration; the timer object itself is not
	 * cancelled here.
	 */
	void finish();
}
