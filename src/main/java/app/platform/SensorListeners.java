/*
 * Bridges FloatReceiver callbacks to the Android orientation sensor. Each added callback gets its
 * own SensorEventListener, stored in a table keyed by the callback so removeListener can find and
 * unregister it. Each reading passes only its first value on.
 */
package app.platform;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import app.util.FloatReceiver;

public class SensorListeners
{
	private Hashtable listenersByCallback;
	private SensorManager sensorManager;

	private SensorListeners()
	{
		listenersByCallback = new Hashtable();
		// The sensor service comes from the MIDlet's context, so a context must exist before
		// create is called.
		sensorManager = (SensorManager) MIDlet.getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public static SensorListeners create()
	{
		return new SensorListeners();
	}

	public void addListener(final FloatReceiver callback)
	{
		SensorEventListener listener = new SensorEventListener()
		{

			@Override
			public void onSensorChanged(SensorEvent event)
			{
				float[] values = event.values;
				if (values != null)
				{
					// Only values[0] is forwarded; for the orientation sensor this is the azimuth
					// in degrees.
					callback.setFloatValue(values[0]);
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
				// Do nothing
			}
		};
		// Adding the same callback twice replaces the stored listener, so the first one is
		// unregistered here.
		SensorEventListener previous = (SensorEventListener) listenersByCallback.put(callback, listener);
		if (previous != null)
		{
			sensorManager.unregisterListener(previous);
		}

		sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
	}

	public void removeListener(FloatReceiver callback)
	{
		SensorEventListener listener = (SensorEventListener) listenersByCallback.remove(callback);
		// The entry is removed from the map before unregistering.
		if (listener != null)
		{
			sensorManager.unregisterListener(listener);
		}
	}
}
