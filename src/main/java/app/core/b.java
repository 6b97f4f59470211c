/*
 * Sends its stored level straight to target with no timers, and sends 0 on disable. setLevel maps
 * values above 50 to 2 and all others to 1, so 50 gives 1.
 */
package app.core;

// Android backlight; instantiated by class name in BacklightController.create
public class b extends BacklightController {

	private int level = 1;

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void enableBacklight() {
		target.setWakeLockMode(level);
	}

	@Override
	public void disableBacklight() {
		target.setWakeLockMode(0);
	}

	@Override
	public void setLevel(int value) {
		this.level = value > 50 ? 2 : 1;
	}
}
