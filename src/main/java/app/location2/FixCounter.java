package app.location2;

/**
 * Fix count; the location provider clears it whenever the state is not 1.
 */
public class FixCounter {
	/**
	 * A single static count shared across the app, not one per provider.
	 */
	public static int count;
}
