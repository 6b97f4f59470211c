/*
 * Turns gravity or accelerometer readings plus magnetometer readings into tilt and compass values
 * for one Bounds callback, with all state held statically. start registers one shared listener and
 * stores the callback. Each event updates the smoothed vectors, the rotation-adjusted pitch and
 * roll, and an azimuth from 0 to 359. It then calls setBounds with the latest pitch, roll, raw
 * third-axis value and azimuth. stop unregisters the listener but keeps the stored values and the
 * callback.
 */
package app.platform;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;

import app.ui.PlatformHost;
import app.util.Bounds;

import javax.microedition.midlet.MIDlet;

public class SensorSupport
{

	private static SensorManager sensorManager;
	private static Sensor magnetometer;
	private static Bounds callback;
	private static Sensor accelerometer;
	/**
	 * Cached answer of isAvailable; null means it has not been checked yet.
	 */
	private static Boolean available;
	private static boolean registered;
	/**
	 * Surface rotation constant, set in start and refreshed on each gravity or accelerometer event
	 * while a display is known.
	 */
	private static int displayRotation;

	/** SensorEventListener is the callback to be invoked by the SensorManager. */
	private static SensorEventListener listener = new SensorEventListener()
	{
		// Pitch, roll and third-axis values from the newest gravity or accelerometer event;
		// magnetometer events report them unchanged.
		private float lastPitch = 0;
		private float lastRoll = 0;
		private float lastAzimuth = 0;
		// Holds the smoothed magnetic field vector, while gravityValues holds the smoothed gravity
		// vector; both filters start from zero vectors.
		private float[] accelerometerValues = new float[3];
		private float[] gravityValues = new float[3];
		private float[] rotationMatrix = new float[9];
		private float[] rotationMatrixTemp = new float[9];
		private float[] remappedMatrix = new float[9];
		private float azimuthDegrees = 0;

		@Override
		public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy)
		{
			// Do nothing
		}

		@Override
		public void onSensorChanged(SensorEvent event)
		{
			int sensorType = event.sensor.getType();

			if (Sensor.TYPE_ACCELEROMETER == sensorType || Sensor.TYPE_GRAVITY == sensorType)
			{
				PlatformHost helper = PlatformHost.instance;
                if (helper != null) {
                    Display display = helper.display;

                    // With no display the event is dropped here, before filtering and before the
                    // callback.
                    if(display == null) return;

                    if (display != null)
                    {
                        displayRotation = display.getRotation();
                    }

                    // Low-pass filter
                    float ALPHA = 1 - 0.97f;
                    float GAMMA = 1 - ALPHA;
                    gravityValues[0] = GAMMA * gravityValues[0] + ALPHA * event.values[0];
                    gravityValues[1] = GAMMA * gravityValues[1] + ALPHA * event.values[1];
                    gravityValues[2] = GAMMA * gravityValues[2] + ALPHA * event.values[2];

                    // Swaps and negates the first two raw axes so pitch and roll follow the screen
                    // orientation; at ROTATION_90, for example, pitch is the negated second value
                    // and roll the first. These values are unfiltered and the third value passes
                    // through unchanged. Any other rotation value leaves the previous values in
                    // place.
                    switch (displayRotation)
                    {
                        case Surface.ROTATION_0:
                            lastPitch = event.values[0];
                            lastRoll = event.values[1];
                            lastAzimuth = event.values[2];
                            break;

                        case Surface.ROTATION_90:
                            lastPitch = -event.values[1];
                            lastRoll = event.values[0];
                            lastAzimuth = event.values[2];
                            break;

                        case Surface.ROTATION_180:
                            lastPitch = -event.values[0];
                            lastRoll = -event.values[1];
                            lastAzimuth = event.values[2];
                            break;

                        case Surface.ROTATION_270:
                            lastPitch = event.values[1];
                            lastRoll = -event.values[0];
                            lastAzimuth = event.values[2];
                            break;
                    }
                }
			}

			if (Sensor.TYPE_MAGNETIC_FIELD == sensorType)
			{
				// Magnetic field event
				// Low-pass filter
				float ALPHA = 1 - 0.97f;
				float GAMMA = 1 - ALPHA;
				accelerometerValues[0] = GAMMA * accelerometerValues[0] + ALPHA * event.values[0];
				accelerometerValues[1] = GAMMA * accelerometerValues[1] + ALPHA * event.values[1];
				accelerometerValues[2] = GAMMA * accelerometerValues[2] + ALPHA * event.values[2];
			}

			if (gravityValues != null && accelerometerValues != null)
			{
				// getRotationMatrix returns false for unusable input such as a near-zero gravity
				// vector, as when both filters are still at zero. azimuthDegrees then keeps its
				// last value, but the callback still fires.
				if (android.hardware.SensorManager.getRotationMatrix(rotationMatrix, rotationMatrixTemp, gravityValues, accelerometerValues))
				{
					android.hardware.SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
					float[] orientation = new float[3];
					android.hardware.SensorManager.getOrientation(remappedMatrix, orientation);
					// orientation[0] is in radians from -pi to pi. Rounding and then adding 360
					// modulo 360 maps, for example, -90.4 degrees to -90 and then to 270.
					azimuthDegrees = (float) Math.round(Math.toDegrees(orientation[0]));
					azimuthDegrees = (azimuthDegrees + 360) % 360;
				}
				// Reached for every event type, magnetometer events included. A gravity event that
				// finds a null host skips the rotation step but still gets here.
				callback.setBounds(lastPitch, lastRoll, lastAzimuth, azimuthDegrees);
			}
		}
	};

	public static int getDisplayRotation()
	{
		return displayRotation;
	}

	public static boolean isAvailable()
	{
		// Decided on the first call only; later calls return the cached result even if a context
		// appears afterwards. Only the accelerometer list is consulted, and the call also sets
		// sensorManager.
		if (available == null)
		{
			Context context = MIDlet.getContext();
			if (context != null)
			{
				sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				boolean isAvailable = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0;
				available = new Boolean(isAvailable);
			}
			else
				available = Boolean.FALSE;
		}
		return available;
	}

	public static void start(Bounds callbackParam)
	{
		sensorManager = (SensorManager) MIDlet.getContext().getSystemService(Context.SENSOR_SERVICE);
		
		// Try to use the gravity sensor, falling back to the accelerometer if not available.
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		// registerListener returns false when there is no gravity sensor, which triggers the
		// accelerometer fallback.
		registered = sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		if(!registered) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			registered = sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}

		// Request magnetometer in conjunction with accelerometer for compass reading.
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Short-circuits: if neither motion sensor registered, the magnetometer is not registered
		// either and registered stays false.
		registered = registered && sensorManager.registerListener(listener, magnetometer, SensorManager.SENSOR_DELAY_GAME);
		
		// The context must be the MIDlet itself for this cast to succeed.
		displayRotation = ((MIDlet) MIDlet.getContext()).getRotation();

		callback = callbackParam;
	}

	public static void stop()
	{
		// Cleared first, so the flag is false even if unregistering throws; a single unregister
		// call removes the listener from all its sensors.
		registered = false;
		try
		{
			if (sensorManager != null && listener != null)
				sensorManager.unregisterListener(listener);
		}
		catch (Exception e)
		{
			// ignore
		}
	}
}
