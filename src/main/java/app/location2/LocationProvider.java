/*
 * Keeps one process-wide location provider in a static slot, picks it by a numeric source type in
 * createInstance, and passes each fix to registered FixSource listeners in capacity order.
 * Subclasses supply doStart, doStop and the provider state, and call fireLocation with fixes,
 * usually after processAltitude has applied the user's offset, the smoothing filter and any
 * elevation-model or barometer correction. createInstance registers the altitude and display
 * settings with PropertyManager, with the instance as callback, and log(key) reads each stored
 * value back into fields. Each notification first runs the state-change sounds and polls the
 * registered timeout timers, so timers are checked only when fixes or state changes arrive.
 */
package app.location2;

import java.util.Vector;

import app.archive.FileOperation;
import app.core.PropertyManager;
import app.core.UsageStats;
import app.elevation.ElevationRegistry;
import app.elevation.ElevationSource;
import filter.WeightedAverageFilter;
import app.geo.Coordinate;
import app.geo.Fix;
import app.geo.FixSource;
import app.geo.Receiver;
import app.gps.GpsReceiver;
import app.sound2.SoundManager;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.util.ArrayOptionSet;
import app.util.IntRange;
import app.util.Logger;
import app.util.Logger2;
import app.util.MeasureType;
import app.util.OptionSet;
import app.util.OptionSpec;
import device.info.DeviceInfo;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.StateListener;
import app.map4.MapStatus;

public abstract class LocationProvider implements Receiver, Logger, StateListener {
	/**
	 * Built in init and used by processAltitude when the altitude source is 2.
	 */
	private static BarometerCalibrator barometer;
	/**
	 * Type last requested; createInstance replaces the current instance only when a different type
	 * is asked for.
	 */
	public static int sourceType;
	/**
	 * Offset added by adjustAltitude; log only accepts values strictly between -100 and 100.
	 */
	protected static int altitudeAdjustment;
	public static LocationProvider instance;
	/**
	 * Set by init and createInstance and cleared by shutdown, so the next getInstance runs init
	 * again.
	 */
	protected static boolean initialized;
	private static long lastBlinkToggle;
	/**
	 * Static, so after a provider is replaced the new one compares its state against the old one's
	 * last state.
	 */
	private static long lastState;
	private boolean running;
	/**
	 * Value of the alt_values choice: 1 selects the elevation model and 2 the barometer in
	 * processAltitude.
	 */
	protected int altitudeSource;
	/**
	 * Null when the alt_filter setting is 0, which turns smoothing off.
	 */
	private WeightedAverageFilter altitudeFilter;
	protected Vector listeners = new Vector();
	/**
	 * -1 means no override; start and stop set it only while their state broadcast runs.
	 */
	private int stateOverride = -1;
	private Vector timers = new Vector();

	public static void shutdown(){
		initialized = false;
		LocationProvider provider = instance;
		if(provider != null){
			provider.stop();
			// Listeners are emptied after stop, so they still receive its final state-7 broadcast.
			Vector oldListeners = instance.listeners;
			if(oldListeners != null)
				oldListeners.removeAllElements();
			instance = null;
		}
	}

	/**
	 * A null position marks a state-only notification. Each listener's exception is caught so
	 * later listeners still get the fix.
	 */
	private void notifyListeners(LocationProvider provider, Fix position){
		checkStateChange();
		checkTimers();
		FixSource listener = null;
		for(int i=0; i<listeners.size(); i++){
			try{
				listener = (FixSource) listeners.elementAt(i);
				if(listener != null)
					listener.dispatchFix(provider, position);
			}catch(Exception e){
				e.printStackTrace();
				Logger2.error("Notify LocationListener failed! " + listener, e);
			}
		}
	}

	private void checkTimers(){
		for(int i=0; i<timers.size(); i++)
			((TimeoutTimer) timers.elementAt(i)).checkTimeout();
	}

	// plays a sound when a fix is acquired or lost
	private void checkStateChange(){
		int state = getState();
		// State 4 is skipped entirely and leaves lastState as it was, so leaving state 4 is
		// compared against the state before it.
		if(state != 4){
			if(state != 1)
				FixCounter.count = 0;
			long previous = lastState;
			if(previous != state){
				// Example: lastState 1 then state 2 plays the important sound, 2 then 1 plays the
				// standard sound, and 2 then 3 plays nothing.
				if(state == 1)
					SoundManager.instance.standardSound.play();
				else if(previous == 1 && (state == 2 || state == 3))
					SoundManager.instance.importantSound.play();
			}
			lastState = state;
		}
	}

	/**
	 * The model returns {altitude, deviation}. Its altitude replaces the fix's when that is zero
	 * or below or the deviation is under 40, e.g. GPS 350 with deviation 55 is kept and deviation
	 * 30 is replaced. Lookup errors are printed and give false.
	 */
	private boolean applyElevationModel(Fix position){
		ElevationSource model = ElevationRegistry.getDefault();
		Coordinate coord = position.getPosition();
		if(model != null && coord != null){
			try{
				int[] result = model.getOffsets(coord);
				int altitude = result[0];
				int deviation = result[1];
				if(coord.getAltitude() <= 0.0F || deviation < 40){
					coord.setAltitude(altitude);
					return true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void toggleBlink(){
		long now = System.currentTimeMillis();
		// A request made within 500 ms of the last flip stays pending until a later call.
		if(now - lastBlinkToggle > 500 && MapStatus.blinkRequested){
			MapStatus.blinkOn ^= true;
			MapStatus.blinkRequested = false;
			lastBlinkToggle = now;
		}
	}

	/**
	 * Altitude is cut to an int, and the weight is 100 divided by the accuracy in integer steps:
	 * accuracy 20 gives 5, 150 gives 0, and 0 or less gives 1. A negative filtered value is raised
	 * to 0 before the offset is added, e.g. -5 with offset 10 gives 10.
	 */
	private void adjustAltitude(Fix position, float offset){
		if(position != null && position.isFixed()){
			Coordinate coord = position.getPosition();
			int altitude = (int) coord.getAltitude();
			int accuracy = (int) position.getDistance();
			int weight = accuracy > 0 ? 100 / accuracy : 1;
			WeightedAverageFilter filter = altitudeFilter;
			if(filter != null)
				altitude = filter.addSample(altitude, weight);
			coord.setAltitude((altitude < 0 ? 0 : altitude) + offset);
		}
	}

	/**
	 * Sends the provider's last fix to all listeners again; any exception is printed and dropped.
	 */
	public static void refreshLocation(){
		LocationProvider provider = instance;
		if(provider != null){
			try{
				provider.fireLocation(provider.getLastLocation());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * init runs until it succeeds once and sets sourceType to 2, so the first call builds a
	 * GpsLocationSource.
	 */
	public static LocationProvider getInstance() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		init();
		return createInstance(sourceType);
	}

	/**
	 * If an instance of the same type exists it is returned unchanged and no setting is registered
	 * again. On a type change the old provider is stopped and its listeners move to the new one if
	 * it has none. An unknown type leaves instance null and returns null.
	 */
	public static LocationProvider createInstance(int requestedType) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		Vector oldListeners = null;
		if(instance != null && sourceType != requestedType){
			instance.stop();
			oldListeners = instance.listeners;
			instance = null;
		}
		if(instance == null){
			sourceType = requestedType;
			initialized = true;
			if(requestedType == 1){
				instance = new GpsReceiver();
				sourceType = 1;
			}else if(requestedType == 2){
				// Loaded by name through reflection; lookup and creation exceptions reach the
				// caller.
				instance = (LocationProvider) Class.forName("app.location2.GpsLocationSource").newInstance();
				sourceType = 2;
			}else if(requestedType == 3){
				String path = AppContext.getApp().resolveName("app") + "/gps.trk";
				// gps.trk is preferred; gps.txt is used without checking that it exists.
				if(!FileOperation.exists(path))
					path = AppContext.getApp().resolveName("app") + "/gps.txt";
				instance = new GpsReceiver(path, false);
				sourceType = 3;
			}else if(requestedType == 4){
				instance = new GpsReceiver("comm:AT5;baudrate=9600", true);
			}
			if(instance != null){
				if(oldListeners != null && instance.listeners.size() == 0)
					instance.listeners = oldListeners;

				PropertyManager settings = PropertyManager.getInstance();
				String altDefault = "" + fendelor.apps.common.DeviceInfo.getInstance().getOffset();
				// Offers -100 to 100 in steps of 1, but log ignores the two end values.
				OptionSet altRange = IntRange.create(-100, 100, 1);
				altRange.withSuffix("m");
				settings.putWithCallback("alt_adjustment", altDefault,
						new OptionSpec(MeasureType.LOCATION_EXTRA, 3, 2, StringTable.altAdjustmentLabel, StringTable.altAdjustmentHelp, altRange, instance));
				// Each registration is followed by log(key) so the stored value takes
				// effect right away.
				instance.log("alt_adjustment");

				// Registered without a callback and without a log call, so no field of this class
				// follows agps or use orientation.
				PropertyManager.getInstance().putWithCallback("agps", "true",
						new OptionSpec(MeasureType.LOCATION_EXTRA, 2, 162, StringTable.agpsLabel, StringTable.agpsHelp));

				PropertyManager.getInstance().putWithCallback("use orientation", "true",
						new OptionSpec(MeasureType.LOCATION, 2, 2, StringTable.useOrientationLabel, StringTable.useOrientationHelp));

				PropertyManager.getInstance().putWithCallback("coordinate format", "0",
						new OptionSpec(MeasureType.DISPLAY, 1, 2, StringTable.coordinateFormatLabel, StringTable.coordinateFormatHelp, new ArrayOptionSet(Coordinate.displayFormats), instance));
				instance.log("coordinate format");

				// The third choice is offered only on extended devices; its index 2 is the
				// barometer branch in log and processAltitude.
				String[] altSources = fendelor.apps.common.DeviceInfo.getInstance().extended ? new String[]{"GPS", "H\u00f6henmodell", "Luftdruck"}
						: new String[]{"GPS", "H\u00f6henmodell"};
				PropertyManager.getInstance().putWithCallback("alt_values", "0",
						new OptionSpec(MeasureType.LOCATION, 3, 2, StringTable.altValuesLabel, StringTable.altValuesHelp, new ArrayOptionSet(altSources), instance));
				instance.log("alt_values");

				// Registered only when isAltitudeFilterSupported returns true.
				if(javax.microedition.location.LocationProvider.isAltitudeFilterSupported()){
					PropertyManager.getInstance().putWithCallback("special.altitude.filter", "true",
							new OptionSpec(MeasureType.LOCATION_EXTRA, 2, 2, StringTable.specialAltitudeFilterLabel, StringTable.specialAltitudeFilterHelp, OptionSpec.NO_VALIDATOR, instance));
					instance.log("special.altitude.filter");
				}

				PropertyManager settingsForFilter = PropertyManager.getInstance();
				// Indices 0 to 3 map in log to no filter or a filter built with 10, 30 or 100.
				String[] filterLevels = {StringTable.altFilterOff, StringTable.altFilterLow, StringTable.altFilterMedium, StringTable.altFilterHigh};
				settingsForFilter.putWithCallback("alt_filter", "1",
						new OptionSpec(MeasureType.LOCATION, 3, 2, StringTable.altFilterLabel, StringTable.altFilterHelp, new ArrayOptionSet(filterLevels), instance));
				instance.log("alt_filter");
			}
		}
		return instance;
	}

	public static int getSourceType(){
		return sourceType;
	}

	/**
	 * Registers the gps source option; its callback turns any nonzero choice back to 0 (showing a
	 * hint on Android first), and a stored nonzero value is reset here too. If anything throws,
	 * the error is logged, initialized stays false and the next getInstance retries.
	 */
	private static void init(){
		if(initialized)
			return;
		sourceType = 0;
		try{
			// The choice list depends on whether a system property is present.
			ArrayOptionSet sources = new ArrayOptionSet(System.getProperty("com.sonyericsson.imei") == null ? StringTable.gpsSourceChoices : StringTable.gpsSourceChoicesSonyEricsson);
			Logger sourceListener = new Logger(){
				@Override
				public void log(String key){
					if(PropertyManager.getInstance().getInt(key) != 0){
						if(DeviceInfo.instance.isAndroid()){
							Alerts.showAlertWithOk(StringTable.hintTitle, StringTable.gpsAppHint, new ActionListener(){
								@Override
								public void onItemAction(ActionLabel action, WidgetContract screen){
									if(action == Alerts.okCommand)
										Alerts.openUrl("market://details?id=de.mobilej.btgps");
								}
							});
						}
						PropertyManager.getInstance().putString(key, "0");
					}
				}
			};
			PropertyManager.getInstance().putWithCallback("gps source", "0",
					new OptionSpec(MeasureType.LOCATION, 3, fendelor.apps.common.DeviceInfo.getInstance().flags | 2, StringTable.gpsSourceLabel, StringTable.gpsSourceHelp, sources, sourceListener));
			if(PropertyManager.getInstance().getInt("gps source") != 0)
				PropertyManager.getInstance().putString("gps source", "0");
			sourceType = 2;
			initialized = true;
			barometer = new BarometerCalibrator(ElevationRegistry.getDefault(), PropertyManager.getInstance());
		}catch(Exception e){
			Logger2.error("LocationProvider init", e);
		}
	}

	protected void fireLocation(Fix position){
		notifyListeners(this, position);
	}

	protected void fireStateChange(LocationProvider provider){
		notifyListeners(provider, null);
	}

	@Override
	public synchronized void log(String key){
		if(key.equals("alt_adjustment")){
			int value = PropertyManager.getInstance().getInt("alt_adjustment");
			// Example: 100 is ignored and the previous adjustment stays.
			if(value < 100 && value > -100)
				altitudeAdjustment = value;
		}else if(key.equals("coordinate format")){
			Coordinate.defaultFormat = Coordinate.parseFormatCode(PropertyManager.getInstance().getString("coordinate format"));
		}else if(key.equals("alt_values")){
			int value = PropertyManager.getInstance().getInt("alt_values");
			altitudeSource = value;
			// On non-extended devices a value of 2 turns the barometer off, though altitudeSource
			// still holds 2 and processAltitude still updates the calibrator.
			if(value == 2 && fendelor.apps.common.DeviceInfo.getInstance().extended)
				setBarometerEnabled(true);
			else if(value >= 0 && value <= 2)
				setBarometerEnabled(false);
		}else if(key.equals("special.altitude.filter")){
			if(instance != null)
				instance.setAltitudeFilterEnabled(PropertyManager.getInstance().contains("special.altitude.filter"));
		}else if(key.equals("alt_filter")){
			int value = PropertyManager.getInstance().getInt("alt_filter");
			// Each change builds a new filter and so drops earlier samples; values outside 0 to 3
			// leave the filter as it was.
			if(value == 0)
				altitudeFilter = null;
			else if(value == 1)
				altitudeFilter = new WeightedAverageFilter(10);
			else if(value == 2)
				altitudeFilter = new WeightedAverageFilter(30);
			else if(value == 3)
				altitudeFilter = new WeightedAverageFilter(100);
		}
	}

	public void removeLocationListener(FixSource listener){
		synchronized(listeners){
			listeners.removeElement(listener);
		}
	}

	public void start(int interval){
		startWithState(interval, 5);
	}

	/**
	 * Does nothing while running. The forced state is broadcast before doStart, and finally puts
	 * back -1 even if the broadcast throws. running and the counter change only after doStart
	 * returns normally.
	 */
	public void startWithState(int interval, int initialState){
		if(running)
			return;
		try{
			stateOverride = initialState;
			fireStateChange(this);
		}finally{
			stateOverride = -1;
		}
		doStart(interval);
		running = true;
		UsageStats.getInstance().locationStarts++;
	}

	/**
	 * A timer already in the list is not added twice.
	 */
	@Override
	public void onStateAdded(TimeoutTimer timer){
		synchronized(timers){
			if(!timers.contains(timer))
				timers.addElement(timer);
		}
	}

	@Override
	public String getName(){
		return StringTable.locationProviderName;
	}

	@Override
	public void onStateRemoved(TimeoutTimer timer){
		synchronized(timers){
			timers.removeElement(timer);
		}
	}

	@Override
	public boolean equals(Object other){
		return other != null && toString().equals(other.toString());
	}

	@Override
	public int getState(){
		// During a start or stop broadcast the forced state wins over the subclass state.
		if(stateOverride != -1)
			return stateOverride;
		return getProviderState();
	}

	// listeners are kept sorted by descending priority
	@Override
	public void onLocationChanged(FixSource listener){
		synchronized(listeners){
			// A new listener goes before the first one with capacity at or below its own, so it
			// comes first among equals: [5,3,1] plus a 3 gives [5,new 3,3,1].
			if(!listeners.contains(listener)){
				int i;
				for(i=0; i<listeners.size(); i++){
					FixSource existing = (FixSource) listeners.elementAt(i);
					if(existing != null && existing.getCapacity() <= listener.getCapacity())
						break;
				}
				listeners.insertElementAt(listener, i);
			}
		}
	}

	/**
	 * Offset and filter run first; with source 1 the model may then overwrite the filtered
	 * altitude.
	 */
	protected void processAltitude(Fix position){
		adjustAltitude(position, altitudeAdjustment);
		int source = altitudeSource;
		if(source == 1){
			applyElevationModel(position);
		}else if(source == 2){
			BarometerCalibrator altimeter = barometer;
			if(altimeter != null)
				altimeter.update(position);
		}
	}

	@Override
	public void stop(){
		// running is cleared before doStop, and state 7 is broadcast after it; isInactive counts 7
		// as inactive.
		if(!running)
			return;
		running = false;
		doStop();
		try{
			stateOverride = 7;
			fireStateChange(this);
		}finally{
			stateOverride = -1;
		}
	}

	public static boolean isInactive(int state){
		return state == 3 || state == 7;
	}

	public boolean isSimulation(){
		return false;
	}

	protected abstract void doStart(int interval);

	protected abstract void doStop();

	@Override
	public void start3(){
	}

	@Override
	public int hashCode(){
		return 1;
	}

	public boolean setOrientation(boolean enabled){
		return false;
	}

	public boolean setBarometerEnabled(boolean enabled){
		return false;
	}

	public boolean isAvailable(){
		return false;
	}

	public boolean isBusy(){
		return false;
	}

	public abstract void setAltitudeFilterEnabled(boolean enabled);

	public abstract Fix getLastLocation();

	protected abstract int getProviderState();

	@Override
	public String toString(){
		return "LocationProvider";
	}

	public boolean hasSatelliteInfo(){
		return false;
	}
}
