/*
 * Android service that holds the system LocationManager and gives the rest of the app static
 * access to it. onCreate() stores the single instance and sets up the notification channel, and
 * onStartCommand() promotes the service to the foreground and sets running. onDestroy() clears
 * running again. Each static accessor acts only while instance is set and running is true, and
 * listener registration is posted to the UI thread. Callers start the service with
 * startServiceSafely() and can then block in waitForStart() until running turns true.
 */
package javax.microedition.location;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.ui.PlatformHost;
import app.platform.AppInitializer;
import app.R;
import app.util.Logger2;

import javax.microedition.midlet.MIDlet;

public class LocationService extends Service {
	private LocationManager locationManager;
	/**
	 * Static so that the static accessors can check it; set in onStartCommand() and cleared in
	 * onDestroy().
	 */
	private static boolean running;
	private static LocationService instance;
	private NotificationManager notificationManager;
	/**
	 * The same id is used when creating the channel and when building the notification, and on
	 * Android O and later a notification only shows if its channel exists.
	 */
	private static String channelId = "apemap_channel";

	/**
	 * Returns true whether or not a listener was registered.
	 */
	public static boolean addGpsStatusListener(final GpsStatus.Listener listener) {
		if (instance != null && running) {
			// Posting to the UI thread gives the registration a Looper thread for its callbacks;
			// the method returns before the listener is added.
			PlatformHost.instance.runOnUiThread(new Runnable() {
				@SuppressLint("MissingPermission")
				@Override
				public void run() {
					if(listener!=null)
					instance.locationManager.addGpsStatusListener(listener);
					
				}
			});
		}
		// FIXME Returnwert
		return true;
	}

	@SuppressLint("MissingPermission")
	public static GpsStatus getGpsStatus(GpsStatus status) {
		if (instance != null && running) {
			// The caller's object may be filled and returned; when the service is not running, the
			// argument comes back unchanged.
			status = instance.locationManager.getGpsStatus(status);
		}
		return status;
	}

	@SuppressLint("MissingPermission")
	public static Location getLastKnownLocation(String provider) {
		Location l = null;
		if (instance != null && running) {
			// Stays null when the service is not running or the provider has no fix yet.
			l = instance.locationManager.getLastKnownLocation(provider);
		}
		return l;
	}

	public static boolean isProviderEnabled(String provider) {
		boolean b = false;
		if (instance != null && running) {
			b = instance.locationManager.isProviderEnabled(provider);
		}
		return b;
	}

	public static void removeGpsStatusListener(final GpsStatus.Listener listener) {
		if (instance != null && running) {
			PlatformHost.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(listener!=null)
					instance.locationManager.removeGpsStatusListener(listener);
				}
			});
		}
	}

	public static void removeLocationUpdates(final LocationListener listener) {
		if (instance != null && running && listener!=null && PlatformHost.instance!=null) {
			PlatformHost.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					instance.locationManager.removeUpdates(listener);
				}
			});
		}
	}

	public static void requestLocationUpdates(final String provider, final long minTime, final float minDistance,
			final LocationListener listener) {
		if (instance != null && running) {
			// requestLocationUpdates() without an explicit Looper delivers on the calling thread's
			// Looper, so it is run on the UI thread.
			PlatformHost.instance.runOnUiThread(new Runnable() {
				@SuppressLint("MissingPermission")
				@Override
				public void run() {
					if(listener!=null)
					instance.locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
				}
			});
		}
	}

	// Promotes the service to a "foreground" service.
	// This requires a notification be shown in the status bar to the user.
	@TargetApi(16)
	private void startForegroundNotification() {
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// prepare the notification
			CharSequence text = getText(R.string.local_service_started);
			try {
				// Without an activity there is no target for the notification tap, so the
				// notification is shown without one.
				PendingIntent contentIntent = null;
				if (AppInitializer.getSettings()!=null && AppInitializer.getSettings().getMidlet() != null) {
					Class<?> mainMIDletClass = AppInitializer.getSettings().getMidlet().getClass();
					// The PendingIntent to launch our activity if the user selects this notification
					int piFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
					// FLAG_IMMUTABLE is only passed on Android M and later; newer Android versions
					// refuse a PendingIntent without a mutability flag.
					contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, mainMIDletClass), piFlags);
				}
				// Set the info for the views that show in the notification panel.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
				
				builder.setSmallIcon(R.drawable.logo);
				builder.setContentTitle(getText(R.string.service_name));
				builder.setContentText(text);
				builder.setPriority(Notification.PRIORITY_DEFAULT);
				builder.setContentIntent(contentIntent);
				builder.setAutoCancel(false);
				// Ongoing and not auto-cancelled, the notification stays until
				// stopForeground(true) in onDestroy() removes it.
				builder.setOngoing(true);
				Notification notification = builder.build();
				// Show the notification
				startForeground(R.string.local_service_started, notification);
				
				// Send the notification.
				notificationManager.notify(R.string.local_service_started, notification);
			}catch(Exception e) {
				// A failure is only logged, so onStartCommand() still sets running even if the
				// foreground promotion failed.
				Logger2.logErrorDetail("ERR: ", e);
			}
		}
	}

	public static void startServiceSafely(final Intent intent) {
		PlatformHost.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On Android O and later the service must then call startForeground() soon after
				// starting, which onStartCommand() does.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					MIDlet.getContext().startForegroundService(intent);
				} else {
					MIDlet.getContext().startService(intent);
				}
			}
		});
	}

	public static void stopServiceSafely(final Intent intent) {
		PlatformHost.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MIDlet.getContext() != null && intent != null) {
					MIDlet.getContext().stopService(intent);
				} 
			}
		});
	}

	public static boolean waitForStart() {
		int i = 0;
		try{
			// Polls every 100 ms, at most 50 times, so about 5 s. The poll is skipped on the UI
			// thread, because the start itself is posted there and would never run while that
			// thread sleeps.
			if(!running&&!PlatformHost.instance.isUiThread()){
				do{
					Thread.currentThread();
					Thread.sleep(100);
					i++;
				}while(!running&&i<50);
			}
		}catch(Exception e){}
		return running;
	}

	public class LocalBinder extends Binder {
	}

	// This is the object that receives interactions from clients.
	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		instance = this;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Create the notification channel
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "apemap";
            String description = "apemap GPS";
            // Low importance shows the notification without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
		} 
	}

	//This is the last method called before the service is actually stopped
	@Override
	public void onDestroy() {
		if(locationManager!=null){
			// locationManager is only set in onCreate(), so this only runs for a created service;
			// true also removes the notification.
			stopForeground(true);
			running = false;
		}
	}

	@Override
	public int onStartCommand(Intent longi, int flags, int startId) {	
		// Runs on every start command, and repeated starts replace the notification because it
		// keeps the same id.
		instance.startForegroundNotification();
		LocationService.running = true;
	
		// The system will not recreate the service after killing it, so running stays false until
		// a new start request arrives.
		return Service.START_NOT_STICKY;
	}
 
}
