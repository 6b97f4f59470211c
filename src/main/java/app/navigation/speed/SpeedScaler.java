package app.navigation.speed;

/**
 * Scales a speed value to an offset value, never below the minimum value.
 */
public class SpeedScaler {
	private int minValue;
	private int factor;

	public SpeedScaler (int minValue, int factor) 
	{
		this.minValue = minValue;
		this.factor = factor;
	}
	
	/**
	 * Speeds at or below 1.0 or at or above 30 scale to 0, so the minimum is returned; e.g. factor
	 * 20, speed 10 gives 200.
	 */
	public int scale (double speed) 
	{
		int scaledValue = 0;
		if (1.0 < speed  && speed < 30) 
		{
			scaledValue = (int)(factor * speed);
		}
		return Math.max(minValue, scaledValue);
	}
}
