package javax.microedition.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.location.altitude.AltitudeConverter;
import android.os.Build;

import javax.microedition.midlet.MIDlet;

import app.ui.toggle.Switchable;
import device.info.DeviceInfo;

/**
 * JSR-179 location provider over one Android provider; fixes arrive through LocationService. As a
 * Switchable it reports the platform state (locked: provider enabled, visible: location permission,
 * read only: registration failed, active: background permission) and switches the compass
 * (setActive) and the barometer (setLocked).
 */
public class LocationProvider implements Switchable {
	public static final int AVAILABLE = 1, OUT_OF_SERVICE = 3;

	private final String name;
	private LocationListener listener;
	private boolean altitudeFilter, failed;
	private Integer barometricAltitude;
	private Sensor compass, barometer;

	private final android.location.LocationListener platformListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(android.location.Location fix) {
			LocationListener l = listener;
			if (l != null)
				l.locationUpdated(LocationProvider.this, new Location(fix, altitudeOf(fix), barometricAltitude));
		}

		@Override
		public void onProviderEnabled(String provider) {
			stateChanged();
		}

		@Override
		public void onProviderDisabled(String provider) {
			stateChanged();
		}
	};

	private final SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
				barometricAltitude = Math.round(SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, event.values[0]));
			} else {
				float[] rotation = new float[9], angles = new float[3];
				SensorManager.getRotationMatrixFromVector(rotation, event.values);
				SensorManager.getOrientation(rotation, angles);
				Orientation.updateAzimuth(((float) Math.toDegrees(angles[0]) + 360) % 360);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private LocationProvider(String name) {
		this.name = name;
	}

	private static LocationManager manager() {
		return (LocationManager) MIDlet.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The best Android provider for the criteria, or null if none matches; without criteria the
	 * GPS provider (or else any provider).
	 */
	public static LocationProvider getInstance(Criteria criteria) {
		LocationManager lm = manager();
		if (lm == null)
			return null;
		String name;
		if (criteria == null)
			name = lm.getAllProviders().contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
					: lm.getBestProvider(new android.location.Criteria(), false);
		else
			name = lm.getBestProvider(criteria.toAndroid(), false);
		return name == null ? null : new LocationProvider(name);
	}

	/** The altitude filter converts fix altitudes to sea level; the platform offers this from API 34. */
	public static boolean isAltitudeFilterSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
	}

	public void setAltitudeFilter(boolean on) {
		altitudeFilter = on;
	}

	public boolean isAltitudeFilterOn() {
		return altitudeFilter;
	}

	private float altitudeOf(android.location.Location fix) {
		if (altitudeFilter && isAltitudeFilterSupported() && fix.hasAltitude()) {
			try {
				new AltitudeConverter().addMslAltitudeToLocation(MIDlet.getContext(), fix);
				return (float) fix.getMslAltitudeMeters();
			} catch (Exception e) {
				// falls back to the fix's own altitude
			}
		}
		return fix.hasAltitude() ? (float) fix.getAltitude() : Float.NaN;
	}

	private void stateChanged() {
		LocationListener l = listener;
		if (l != null)
			l.locationUpdated(this, null);
	}

	/**
	 * A null listener stops the updates. The interval is in seconds; the service is started and
	 * the registration made on a separate thread, since starting waits for the service.
	 */
	public void setLocationListener(LocationListener l, int interval, int timeout, int maxAge) {
		LocationService.removeLocationUpdates(platformListener);
		listener = l;
		if (l == null)
			return;
		final long millis = interval > 0 ? interval * 1000L : 0;
		new Thread() {
			@Override
			public void run() {
				LocationService.startServiceSafely(new Intent(MIDlet.getContext(), LocationService.class));
				failed = !LocationService.waitForStart();
				if (!failed)
					LocationService.requestLocationUpdates(name, millis, 0, platformListener);
			}
		}.start();
	}

	/**
	 * Stops the updates and releases the sensors that this provider registered.
	 */
	public void reset() {
		LocationService.removeLocationUpdates(platformListener);
		compass = switchSensor(compass, Sensor.TYPE_ROTATION_VECTOR, false);
		setLocked(false);
	}

	public int getState() {
		return isLocked() ? AVAILABLE : OUT_OF_SERVICE;
	}

	private Sensor switchSensor(Sensor sensor, int type, boolean on) {
		SensorManager sm = (SensorManager) MIDlet.getContext().getSystemService(Context.SENSOR_SERVICE);
		if (sm == null)
			return null;
		if (sensor != null)
			sm.unregisterListener(sensorListener, sensor);
		if (!on)
			return null;
		sensor = sm.getDefaultSensor(type);
		if (sensor != null)
			sm.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
		return sensor;
	}

	@Override
	public boolean setActive(boolean on) {
		compass = switchSensor(compass, Sensor.TYPE_ROTATION_VECTOR, on);
		return compass != null;
	}

	@Override
	public boolean setLocked(boolean on) {
		barometer = switchSensor(barometer, Sensor.TYPE_PRESSURE, on);
		if (barometer == null)
			barometricAltitude = null;
		return barometer != null;
	}

	@Override
	public boolean isLocked() {
		LocationManager lm = manager();
		return lm != null && lm.isProviderEnabled(name);
	}

	@Override
	public boolean isVisible() {
		return MIDlet.getInstance().getPermissionHandler().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Override
	public boolean isReadOnly() {
		return failed;
	}

	@Override
	public boolean isActive() {
		return DeviceInfo.instance.hasBackgroundLocationPermission();
	}
}
