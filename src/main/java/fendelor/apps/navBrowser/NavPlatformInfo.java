package fendelor.apps.navBrowser;

import javax.microedition.midlet.MIDlet;

import android.content.pm.PackageManager;
import app.core.IconLoader;
import app.core.MapRegistry;
import app.core.PropertyManager;
import app.ui.BitmapImage;
import app.ui.PlatformHost;
import app.util.BackgroundStyle;
import app.util.BoxSpec;
import app.util.PlatformInfo;
import app.util.Storage;
import app.util.TileLayout;
import device.info.DeviceInfo;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceKeyStore;
import k.a.service.BaseServiceManager;
import k.a.service.ConnectionService;
import k.a.service.ServiceRegistry;
import k.a.service.SessionListener;
import shared.onyx.microedition.lcdui.PropertyStore;

/**
 * The app's PlatformInfo, handed to AppInitializer at the start: names and version from the
 * package, settings from PropertyManager, icons from IconLoader, services from the service manager.
 */
public class NavPlatformInfo implements PlatformInfo {

	private final MIDlet midlet;

	public NavPlatformInfo(MIDlet midlet) {
		this.midlet = midlet;
	}

	@Override
	public String getAppName() {
		return midlet.getApplicationInfo().loadLabel(midlet.getPackageManager()).toString();
	}

	@Override
	public String getAppVersion() {
		// An unknown package name gives an empty version rather than null.
		try {
			return midlet.getPackageManager().getPackageInfo(midlet.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public String getDeviceId() {
		// Any failure to get the id gives null, so callers must allow for a missing device id.
		try {
			return DeviceKeyStore.requireDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public MIDlet getMidlet() {
		return midlet;
	}

	@Override
	public boolean isReady() {
		// Ready only once PlatformHost.instance has been set.
		return PlatformHost.instance != null;
	}

	@Override
	public PropertyStore getTheme() {
		// The theme, the screen storage and getProperties are all the one PropertyManager
		// instance.
		return PropertyManager.getInstance();
	}

	@Override
	public Storage getScreen() {
		return PropertyManager.getInstance();
	}

	@Override
	public String getLocale() {
		return DeviceInfo.instance.getLanguage();
	}

	@Override
	public int getPlatformCode() {
		return android.os.Build.VERSION.SDK_INT;
	}

	@Override
	public void reset() {
		// Does the same as refresh: only the icon caches are cleared.
		IconLoader.resetCaches();
	}

	@Override
	public String getStorageRoot() {
		return MapRegistry.getInstance().getHomePath();
	}

	@Override
	public boolean matches(String name, String genre) {
		// A null name never matches. Otherwise case is ignored, so "Topo" matches "TOPO" and a
		// null genre gives false.
		return name != null && name.equalsIgnoreCase(genre);
	}

	@Override
	public TileLayout getSettings() {
		return IconLoader.defaults;
	}

	@Override
	public SessionListener getCache() {
		return BaseServiceManager.getInstance().getLocationSource();
	}

	@Override
	public byte[] getKeyBytes() {
		return DeviceKeyStore.getInstance().getDeviceId();
	}

	@Override
	public ServiceRegistry getClock() {
		return BaseServiceManager.getInstance().getNetworkState();
	}

	@Override
	public ConnectionService getTimer() {
		return BaseServiceManager.getInstance().getMeasurementSource();
	}

	@Override
	public BitmapImage createRequest(BoxSpec box, BackgroundStyle style, String fileName) {
		return IconLoader.loadIconFor(box, style, fileName);
	}

	@Override
	public PropertyManager getProperties() {
		return PropertyManager.getInstance();
	}

	@Override
	public boolean consumesBack() {
		return false;
	}

	@Override
	public int getStrokeScale() {
		return MIDlet.scaleInt(2);
	}

	@Override
	public String getDataPath() {
		return AppContext.getApp().resolveName("net");
	}

	@Override
	public void refresh() {
		IconLoader.resetCaches();
	}
}
