/*
 * Abstract base for the app's service manager: it is reachable statically, owns a list of
 * Disposable components that it tears down together, and declares an abstract getter for each
 * service. It also stores per-service state and the selected HeartRateService in the app settings.
 * State is keyed by the service's class name, and the selection is stored by the service's name.
 */
package k.a.service;

import java.util.Vector;

import app.platform.AppInitializer;
import app.util.Logger2;

public abstract class BaseServiceManager implements Disposable {

	private static BaseServiceManager instance;

	/**
	 * Holds the components given to addComponent, in order; dispose empties it.
	 */
	protected Vector components = new Vector();

	/**
	 * The app's one service manager is the last one made.
	 */
	protected BaseServiceManager() {
		instance = this;
	}

	public static BaseServiceManager getInstance() {
		return instance;
	}

	public void addComponent(Disposable component) {
		components.addElement(component);
	}

	/**
	 * Components are disposed in order. A failing one, including an element that is not
	 * Disposable, is logged and the rest still run.
	 */
	public void dispose() {
		int count = components.size();
		for (int i = 0; i < count; i++) {
			Object current = null;
			try {
				current = components.elementAt(i);
				Disposable disposable = (Disposable) current;
				disposable.dispose();
			} catch (Exception e) {
				Logger2.errorLine("Disposing component[" + i + "] current: \"" + current + "\" failed! " + e);
			}
		}
		components.removeAllElements();
	}

	/**
	 * Returns a new GeocodeService on every call.
	 */
	public Geocoder createState() {
		return new GeocodeService();
	}

	public abstract Requester getClock();

	public abstract SensorStream getServiceConfig();

	public abstract ServiceSource getDeviceInfo();

	public abstract ServiceController getSensorSource();

	public abstract Startable getAlertSource();

	public abstract TokenConsumer getStorage();

	public abstract ConnectionService getMeasurementSource();

	public abstract ServiceConnector getServiceDelegate();

	public abstract ServiceRegistry getNetworkState();

	public abstract SensorController getUserSource();

	public abstract RouteProvider getSessionSource();

	public abstract RouteListener getSettings();

	public abstract SessionListener getLocationSource();

	public abstract HeartRateService[] getServices();

	public abstract HeartRateService getFirstService();

	/**
	 * Returns null for a null service or when no non-empty state is stored under its key.
	 */
	public Named loadState(HeartRateService serviceInfo) {
		if (serviceInfo == null)
			return null;
		String key = "HeartRateServiceState_ " + serviceInfo.getClass().getName();
		String data = AppInitializer.getSettings().getProperties().getString(key);
		if (data != null && data.length() > 0) {
			return serviceInfo.deserializeState(data);
		}
		return null;
	}

	/**
	 * Returns the first service whose name equals the stored name, or null when none matches or
	 * nothing is stored.
	 */
	public HeartRateService getSelectedService() {
		String key = "HeartRateServiceState_selectedService";
		String name = AppInitializer.getSettings().getProperties().getString(key);
		if (name != null) {
			HeartRateService[] services = getServices();
			for (int s = 0; s < services.length; s++) {
				HeartRateService heartRateService = services[s];
				if (name.equals(heartRateService.getName())) {
					return heartRateService;
				}
			}
		}
		return null;
	}

	public void saveState(HeartRateService serviceInfo, Named state) {
		if (serviceInfo != null) {
			String key = "HeartRateServiceState_ " + serviceInfo.getClass().getName();
			String data = serviceInfo.serializeState(state);
			AppInitializer.getSettings().getProperties().putString(key, data);
		}
	}

	public void saveSelectedService(HeartRateService serviceInfo) {
		String key = "HeartRateServiceState_selectedService";
		// A null service is stored as an empty string.
		AppInitializer.getSettings().getProperties().putString(key, serviceInfo != null ? serviceInfo.getName() : "");

	}
}
