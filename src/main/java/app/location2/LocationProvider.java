package app.location2;

import java.util.Vector;

import app.elevation.ElevationModel;
import app.elevation.ElevationModels;
import app.filter.AltitudeSmoother;
import app.geo.Coordinate;
import app.geo.LocationListener;
import app.geo.Position;
import app.geo.PositionSource;
import app.settings.ChoiceValues;
import app.settings.Log;
import app.settings.SettingCategory;
import app.settings.SettingDescriptor;
import app.settings.SettingListener;
import app.settings.ValueSet;
import app.settings.ValueSets;
import gui.event.Action;
import gui.event.ActionHandler;
import gui.event.Screen;
import l.dialog.Dialogs;
import l.gps.NmeaLocationProvider;
import l.ui.sound.Sounds;
import l.util.FileUtil;
import l.util.Settings;
import l.util.Statistics;
import shared.onyx.lang.StringTable;
import device.info.DeviceInfo;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Module;
import app.map4.MapStatus;

public abstract class LocationProvider implements PositionSource, SettingListener, Module {
	private static BarometricAltimeter barometer;
	public static int sourceType;
	protected static int altitudeAdjustment;
	public static LocationProvider instance;
	protected static boolean initialized;
	private static long lastBlinkToggle;
	private static long lastState;
	private boolean running;
	protected int altitudeSource;
	private AltitudeSmoother altitudeFilter;
	protected Vector listeners = new Vector();
	private int stateOverride = -1;
	private Vector timers = new Vector();

	/**
	 * Stops the instance and drops its listeners so a later getInstance builds a fresh one.
	 */
	public static void shutdown(){
		initialized = false;
		LocationProvider provider = instance;
		if(provider != null){
			provider.stop();
			Vector oldListeners = instance.listeners;
			if(oldListeners != null)
				oldListeners.removeAllElements();
			instance = null;
		}
	}

	/**
	 * Runs sound and timer checks before listeners; a failing listener is logged and the rest
	 * still get the update.
	 */
	private void notifyListeners(LocationProvider provider, Position position){
		checkStateChange();
		checkTimers();
		LocationListener listener = null;
		for(int i=0; i<listeners.size(); i++){
			try{
				listener = (LocationListener) listeners.elementAt(i);
				if(listener != null)
					listener.locationUpdated(provider, position);
			}catch(Exception e){
				e.printStackTrace();
				Log.error("Notify LocationListener failed! " + listener, e);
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
		if(state != 4){
			if(state != 1)
				FixCounter.count = 0;
			long previous = lastState;
			if(previous != state){
				if(state == 1)
					Sounds.fixAcquired.play();
				else if(previous == 1 && (state == 2 || state == 3))
					Sounds.fixLost.play();
			}
			lastState = state;
		}
	}

	private boolean applyElevationModel(Position position){
		ElevationModel model = ElevationModels.getDefault();
		Coordinate coord = position.getCoordinate();
		if(model != null && coord != null){
			try{
				int[] result = model.lookup(coord);
				int altitude = result[0];
				int deviation = result[1];
				// Model altitude replaces the reading when the reading is zero or below, or the
				// model deviation is under 40.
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
		// Toggles at most once per 500 ms and only when a blink was requested.
		if(now - lastBlinkToggle > 500 && MapStatus.blinkRequested){
			MapStatus.blinkOn ^= true;
			MapStatus.blinkRequested = false;
			lastBlinkToggle = now;
		}
	}

	private void adjustAltitude(Position position, float offset){
		if(position != null && position.isValid()){
			Coordinate coord = position.getCoordinate();
			int altitude = (int) coord.getAltitude();
			int accuracy = (int) position.getVerticalAccuracy();
			// Weight falls as vertical accuracy grows, e.g. accuracy 20 gives 5; over 100 gives 0;
			// unknown gives 1.
			int weight = accuracy > 0 ? 100 / accuracy : 1;
			AltitudeSmoother filter = altitudeFilter;
			if(filter != null)
				altitude = filter.add(altitude, weight);
			// Negative smoothed altitudes are clamped to 0 before the offset is added.
			coord.setAltitude((altitude < 0 ? 0 : altitude) + offset);
		}
	}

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

	public static LocationProvider getInstance() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		init();
		return createInstance(sourceType);
	}

	/**
	 * Switching type stops the old instance and moves its listeners to the new one if it has none
	 * yet.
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
				instance = new NmeaLocationProvider();
				sourceType = 1;
			}else if(requestedType == 2){
				instance = (LocationProvider) Class.forName("l.m.p").newInstance();
				sourceType = 2;
			}else if(requestedType == 3){
				String path = AppContext.getApp().resolveName("app") + "/gps.trk";
				if(!FileUtil.exists(path))
					path = AppContext.getApp().resolveName("app") + "/gps.txt";
				instance = new NmeaLocationProvider(path, false);
				sourceType = 3;
			}else if(requestedType == 4){
				instance = new NmeaLocationProvider("comm:AT5;baudrate=9600", true);
			}
			if(instance != null){
				if(oldListeners != null && instance.listeners.size() == 0)
					instance.listeners = oldListeners;

				Settings settings = Settings.getInstance();
				String altDefault = "" + fendelor.apps.common.DeviceInfo.getInstance().getOffset();
				ValueSet altRange = ValueSets.range(-100, 100, 1);
				altRange.setUnit("m");
				settings.register("alt_adjustment", altDefault,
						new SettingDescriptor(SettingCategory.LOCATION_EXTRA, 3, 2, StringTable.altAdjustmentLabel, StringTable.altAdjustmentHelp, altRange, instance));
				// Each registration is followed by onSettingChanged so the stored value takes
				// effect right away.
				instance.onSettingChanged("alt_adjustment");

				Settings.getInstance().register("agps", "true",
						new SettingDescriptor(SettingCategory.LOCATION_EXTRA, 2, 162, StringTable.agpsLabel, StringTable.agpsHelp));

				Settings.getInstance().register("use orientation", "true",
						new SettingDescriptor(SettingCategory.LOCATION, 2, 2, StringTable.useOrientationLabel, StringTable.useOrientationHelp));

				Settings.getInstance().register("coordinate format", "0",
						new SettingDescriptor(SettingCategory.DISPLAY, 1, 2, StringTable.coordinateFormatLabel, StringTable.coordinateFormatHelp, new ChoiceValues(Coordinate.FORMAT_NAMES), instance));
				instance.onSettingChanged("coordinate format");

				String[] altSources = fendelor.apps.common.DeviceInfo.getInstance().extended ? new String[]{"GPS", "H\u00f6henmodell", "Luftdruck"}
						: new String[]{"GPS", "H\u00f6henmodell"};
				Settings.getInstance().register("alt_values", "0",
						new SettingDescriptor(SettingCategory.LOCATION, 3, 2, StringTable.altValuesLabel, StringTable.altValuesHelp, new ChoiceValues(altSources), instance));
				instance.onSettingChanged("alt_values");

				if(javax.microedition.location.e_2.h()){
					Settings.getInstance().register("special.altitude.filter", "true",
							new SettingDescriptor(SettingCategory.LOCATION_EXTRA, 2, 2, StringTable.specialAltitudeFilterLabel, StringTable.specialAltitudeFilterHelp, SettingDescriptor.NO_VALUES, instance));
					instance.onSettingChanged("special.altitude.filter");
				}

				Settings settingsForFilter = Settings.getInstance();
				String[] filterLevels = {StringTable.altFilterOff, StringTable.altFilterLow, StringTable.altFilterMedium, StringTable.altFilterHigh};
				settingsForFilter.register("alt_filter", "1",
						new SettingDescriptor(SettingCategory.LOCATION, 3, 2, StringTable.altFilterLabel, StringTable.altFilterHelp, new ChoiceValues(filterLevels), instance));
				instance.onSettingChanged("alt_filter");
			}
		}
		return instance;
	}

	public static int getSourceType(){
		return sourceType;
	}

	/**
	 * Runs once; forces the stored gps source back to 0 and then selects source type 2.
	 */
	private static void init(){
		if(initialized)
			return;
		sourceType = 0;
		try{
			ChoiceValues sources = new ChoiceValues(System.getProperty("com.sonyericsson.imei") == null ? StringTable.gpsSourceChoices : StringTable.gpsSourceChoicesSonyEricsson);
			SettingListener sourceListener = new SettingListener(){
				@Override
				public void onSettingChanged(String key){
					// Any choice other than 0 is reset to 0; on Android the user is first offered
					// an external app.
					if(Settings.getInstance().getInt(key) != 0){
						if(DeviceInfo.instance.isAndroid()){
							Dialogs.ask(StringTable.gpsAppHint, StringTable.hintTitle, new ActionHandler(){
								@Override
								public void onAction(Action action, Screen screen){
									if(action == Dialogs.YES)
										Dialogs.openUrl("market://details?id=de.mobilej.btgps");
								}
							});
						}
						Settings.getInstance().set(key, "0");
					}
				}
			};
			Settings.getInstance().register("gps source", "0",
					new SettingDescriptor(SettingCategory.LOCATION, 3, fendelor.apps.common.DeviceInfo.getInstance().flags | 2, StringTable.gpsSourceLabel, StringTable.gpsSourceHelp, sources, sourceListener));
			if(Settings.getInstance().getInt("gps source") != 0)
				Settings.getInstance().set("gps source", "0");
			sourceType = 2;
			initialized = true;
			barometer = new BarometricAltimeter(ElevationModels.getDefault(), Settings.getInstance());
		}catch(Exception e){
			Log.error("LocationProvider init", e);
		}
	}

	protected void fireLocation(Position position){
		notifyListeners(this, position);
	}

	protected void fireStateChange(LocationProvider provider){
		notifyListeners(provider, null);
	}

	@Override
	public synchronized void onSettingChanged(String key){
		if(key.equals("alt_adjustment")){
			int value = Settings.getInstance().getInt("alt_adjustment");
			// Values at exactly plus or minus 100 are ignored and the previous adjustment kept.
			if(value < 100 && value > -100)
				altitudeAdjustment = value;
		}else if(key.equals("coordinate format")){
			Coordinate.displayFormat = Coordinate.parseFormat(Settings.getInstance().getString("coordinate format"));
		}else if(key.equals("alt_values")){
			int value = Settings.getInstance().getInt("alt_values");
			altitudeSource = value;
			// Barometer mode needs hardware; value 2 without it turns the barometer off, and
			// out-of-range values change nothing.
			if(value == 2 && fendelor.apps.common.DeviceInfo.getInstance().extended)
				setBarometerEnabled(true);
			else if(value >= 0 && value <= 2)
				setBarometerEnabled(false);
		}else if(key.equals("special.altitude.filter")){
			if(instance != null)
				instance.setAltitudeFilterEnabled(Settings.getInstance().getBoolean("special.altitude.filter"));
		}else if(key.equals("alt_filter")){
			int value = Settings.getInstance().getInt("alt_filter");
			if(value == 0)
				altitudeFilter = null;
			else if(value == 1)
				altitudeFilter = new AltitudeSmoother(10);
			else if(value == 2)
				altitudeFilter = new AltitudeSmoother(30);
			else if(value == 3)
				altitudeFilter = new AltitudeSmoother(100);
		}
	}

	public void removeLocationListener(LocationListener listener){
		synchronized(listeners){
			listeners.removeElement(listener);
		}
	}

	public void start(int interval){
		startWithState(interval, 5);
	}

	/**
	 * The override makes listeners see initialState during this one notification; finally clears
	 * it even if a listener throws.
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
		// Running is set only after doStart returns, so a throwing doStart leaves the provider
		// stopped.
		doStart(interval);
		running = true;
		Statistics.getInstance().locationStarts++;
	}

	@Override
	public void addTimer(TimeoutTimer timer){
		synchronized(timers){
			if(!timers.contains(timer))
				timers.addElement(timer);
		}
	}

	@Override
	public String getModuleName(){
		return StringTable.locationProviderName;
	}

	@Override
	public void removeTimer(TimeoutTimer timer){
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
		if(stateOverride != -1)
			return stateOverride;
		return getProviderState();
	}

	// listeners are kept sorted by descending priority
	@Override
	public void addLocationListener(LocationListener listener){
		synchronized(listeners){
			if(!listeners.contains(listener)){
				int i;
				// Inserts before the first listener of equal or lower priority, so equal
				// priorities keep newest first.
				for(i=0; i<listeners.size(); i++){
					LocationListener existing = (LocationListener) listeners.elementAt(i);
					if(existing != null && existing.getPriority() <= listener.getPriority())
						break;
				}
				listeners.insertElementAt(listener, i);
			}
		}
	}

	/**
	 * The offset and smoothing come first; the elevation model or barometer then may override the
	 * altitude.
	 */
	protected void processAltitude(Position position){
		adjustAltitude(position, altitudeAdjustment);
		int source = altitudeSource;
		if(source == 1){
			applyElevationModel(position);
		}else if(source == 2){
			BarometricAltimeter altimeter = barometer;
			if(altimeter != null)
				altimeter.correct(position);
		}
	}

	@Override
	public void stop(){
		if(!running)
			return;
		// Cleared before doStop so a repeat call returns early; listeners then see state 7.
		running = false;
		doStop();
		try{
			stateOverride = 7;
			fireStateChange(this);
		}finally{
			stateOverride = -1;
		}
	}

	/**
	 * States 3 and 7 count as inactive; 7 is reported after stop.
	 */
	public static boolean isInactive(int state){
		return state == 3 || state == 7;
	}

	public boolean isSimulation(){
		return false;
	}

	protected abstract void doStart(int interval);

	protected abstract void doStop();

	@Override
	public void refresh(){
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

	public abstract void setAltitudeFilterEnabled(boolean enabled);

	public abstract Position getLastLocation();

	protected abstract int getProviderState();

	@Override
	public String toString(){
		return "LocationProvider";
	}

	public boolean hasSatelliteInfo(){
		return false;
	}
}
