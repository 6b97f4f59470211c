package app.audio;

import javax.microedition.midlet.MIDlet;

import app.account.AccountManagerImpl;
import app.navigation.RouteFetcher;

import k.a.service.BaseServiceManager;
import k.a.service.ConnectionService;
import k.a.service.HeartRateService;
import k.a.service.Requester;
import k.a.service.RouteListener;
import k.a.service.RouteProvider;
import k.a.service.SensorController;
import k.a.service.SensorStream;
import k.a.service.ServiceConnector;
import k.a.service.ServiceController;
import k.a.service.ServiceRegistry;
import k.a.service.ServiceSource;
import k.a.service.SessionListener;
import k.a.service.Startable;
import k.a.service.TokenConsumer;

import shared.onyx.microedition.lcdui.PropertyStore;

/**
 * The app's service manager on Android, made once by the activity at start; each getter hands on
 * to the Android implementation. The remote service client lives from the activity's start to its
 * stop (MIDlet.addService), so it is looked up on each call.
 */
public class AndroidServiceManager extends BaseServiceManager {

	/**
	 * Made with the manager; every getter below returns the same shared instance each time.
	 */
	private final Requester archiveExtractor = new ZipExtractor();
	private final ServiceConnector imagePicker = new ImagePicker();
	private final RouteProvider router = new RouteFetcher();
	/**
	 * Exactly one sensor, so getFirstService can index 0 without a length check.
	 */
	private final HeartRateService[] heartRateSensors = { new AntPlusSensor() };
	private final ServiceSource account;
	private final ServiceRegistry sounds;
	private final IntentServices intents;
	private AudioRecorder recorder;

	/**
	 * @param settings the app's settings store, where the account is kept
	 */
	public AndroidServiceManager(MIDlet midlet, PropertyStore settings) {
		account = new AccountManagerImpl(settings);
		sounds = new SoundRegistry(midlet);
		intents = new IntentServices(midlet);
	}

	public Requester getClock() {
		return archiveExtractor;
	}

	/**
	 * The microphone is opened on first use only; dispose releases it.
	 */
	public synchronized SensorStream getServiceConfig() {
		// synchronized so two first callers cannot both open a recorder; addComponent registers it
		// with the base manager so dispose reaches it.
		if (recorder == null) {
			recorder = new AudioRecorder();
			addComponent(recorder);
		}
		return recorder;
	}

	public ServiceSource getDeviceInfo() {
		return account;
	}

	public ServiceController getSensorSource() {
		// Null while the activity is stopped or the client has not been added yet; callers must
		// check.
		return MIDlet.findService(ServiceClient.class);
	}

	/**
	 * Nothing in the app has one to start.
	 */
	public Startable getAlertSource() {
		return null;
	}

	public TokenConsumer getStorage() {
		// One IntentServices object answers the storage, route and session calls.
		return intents;
	}

	public ConnectionService getMeasurementSource() {
		// The same client as getSensorSource, seen through its other interface, and null under the
		// same conditions.
		return MIDlet.findService(ServiceClient.class);
	}

	public ServiceConnector getServiceDelegate() {
		return imagePicker;
	}

	public ServiceRegistry getNetworkState() {
		return sounds;
	}

	/**
	 * Nothing in the app attaches a sensor stream to a controller.
	 */
	public SensorController getUserSource() {
		return null;
	}

	public RouteProvider getSessionSource() {
		return router;
	}

	public RouteListener getSettings() {
		return intents;
	}

	public SessionListener getLocationSource() {
		return intents;
	}

	public HeartRateService[] getServices() {
		return heartRateSensors;
	}

	public HeartRateService getFirstService() {
		return heartRateSensors[0];
	}
}
