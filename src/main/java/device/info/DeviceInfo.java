/*
 * Gathers device facts and platform services for the app on Android. It keeps a persistent device
 * id, stored XOR-masked with deviceKey on external storage. It reads CPU and memory figures by
 * running cat on /proc and /sys files, checks screen, input and GL capabilities, routes permission
 * requests through the MIDlet's permission handler, and shows a single shared toast. The static
 * initializer creates the shared instance and deviceKey together. The constructor never reads
 * deviceKey, so creating instance before deviceKey is set is harmless.
 */
package device.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.crypto.CryptoUtil;
import app.platform2.CarrierProvider;
import app.platform2.Platform;
import app.resource.ResourceHelper;
import app.ui.PlatformHost;
import app.util.Logger2;
import app.util.TextUtils2;
import app.util.TileLayout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.microedition.midlet.MIDlet;

/**
 * This class provides the access to device informations like device id,
 * hardware config and application specific configuration data.
 */
public class DeviceInfo extends CarrierProvider
{
    /**
     * Used by interpolate. It is created in the constructor, so every instance, including one made
     * by resetInstance, has its own.
     */
    public DecelerateInterpolator interpolator;
    public static DeviceInfo instance;
    
	/**
	 * Derived from Build.MODEL plus Build.DEVICE. The id file therefore decodes back to the same
	 * id only on a device that reports the same names.
	 */
	private static final byte[] deviceKey;
    /**
     * Cached result of getLanguage; null until its first call.
     */
    private String language;

    /**
     * Mode 0 reuses the id stored on external storage (or the given hex string),
     * any other mode always creates and stores a new id.
     */
    @SuppressLint("MissingPermission")
	private String loadOrCreateDeviceId(String hexString, int mode)
	{
		String dataHex = null;
    	Activity ctx = (MIDlet)MIDlet.getContext();
		File fileDataRMS = new File(Environment.getExternalStorageDirectory(), "apemap/properties3.rs");
        // A stored id is reused only in mode 0. Modes 1 and 2 fall straight through to the
        // create-and-store branch below.
        if (fileDataRMS.exists() && 0 == mode) {
        	if (hexString != null) {
        		dataHex = hexString;
			}
        	else {
	            try {
	            	DataInputStream i = new DataInputStream(new FileInputStream(fileDataRMS));
	    	    	byte[] buffer = new byte[deviceKey.length];
	    	    	int l = i.read(buffer);
	    	        i.close();
	    	        // A read shorter than the key leaves dataHex null, so a truncated file is
	    	        // treated as absent and a new id is created and written.
	    	        if (l == deviceKey.length)
	    	        	dataHex = TextUtils2.toHexString(CryptoUtil.xorBlocks(deviceKey, buffer));
	            }
	            catch (Throwable t) {
	            	Logger2.errorLine("ERROR " + t + " " + t.getMessage());
	            }
        	}
        }
        byte[] dataBytes = null;
    	String deviceId = null;
        // Runs when nothing was loaded in mode 0, or always in modes 1 and 2. A given hexString is
        // written as is; otherwise an id is derived from the system.
        if (dataHex == null || 0 != mode)
        {
            if (hexString != null) {
        		dataBytes = TextUtils2.hexToBytes(hexString);
        		dataHex = hexString;
    		}
        	else {
				// The telephony id is tried only when mode 1 asks for it (after the permission
				// request) or below API 26. Mode 2 on newer systems goes straight to the
				// ANDROID_ID fallback.
				if ((mode == 1 || android.os.Build.VERSION.SDK_INT < 26) && hasPhoneStatePermission()) {
					try {
						deviceId = (((TelephonyManager) MIDlet.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
					} catch (SecurityException e) {
						Logger2.errorLine("ERROR " + e + " " + e.getMessage());
					}
				}
	            if (deviceId == null) {
	            	deviceId = Settings.System.getString(ctx.getContentResolver(), Settings.System.ANDROID_ID);
	            }
	            if (deviceId == null) {
	            	deviceId = UUID.randomUUID().toString();
	            }
	            dataHex = deviceId;
	            if (dataHex != null) {
	                // Whatever the source (telephony id, ANDROID_ID or UUID text), it is turned
	                // into key bytes, and the returned id is the hex form of those bytes, not the
	                // raw source string.
	                dataBytes = CryptoUtil.stringToKeyBytes(dataHex);
	                dataHex = TextUtils2.toHexString(dataBytes);
	            }
        	}
            if (dataBytes != null) {
	        	try {
	        		// The old file is removed before writing so the new masked bytes fully replace
	        		// it. Write failures are only logged, and the freshly made id is still
	        		// returned.
	        		if (fileDataRMS.exists())
	        			fileDataRMS.delete();
		        	DataOutputStream o = new DataOutputStream(new FileOutputStream(fileDataRMS));
		        	o.write(CryptoUtil.xorBlocks(deviceKey, dataBytes));
		        	o.close();
	        	} catch (Throwable t) {
	            	Logger2.errorLine("ERROR " + t + " " + t.getMessage());
	            }
            }
        }
        return dataHex;
	}

	/**
	 * Replaces the shared instance, which also drops the cached language. deviceKey is static and
	 * stays as set at class load.
	 */
	public static void resetInstance() {
		instance = new DeviceInfo();
	}

	private static String runCat(String file)
	{
		String output = "";
		try
		{
			// Tries the absolute cat path first and falls back to a PATH lookup when that yields
			// no output or throws. If both fail, the empty string is returned, and every parser
			// below treats that as "unknown".
			output = runProcess(new String[] { "/system/bin/cat", file });
			if (output.length() == 0)
				output = runProcess(new String[] { "cat", file });
		}
		catch (Exception e)
		{
			try
			{
				output = runProcess(new String[] { "cat", file });
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
		return output;
	}

	private static String runProcess(String[] cmd) throws IOException {
		ProcessBuilder cmdBuilder = new ProcessBuilder(cmd);

		Process process = cmdBuilder.start();
		InputStream inputStream = process.getInputStream();
		byte[] buffer = new byte[4096];
		String output = "";
		int count;
		// Reads only standard output, in 4096-byte chunks until end of stream, decoding each chunk
		// with the default charset.
		while ((count = inputStream.read(buffer)) != -1) {
			output = output + new String(buffer, 0, count);
		}

		inputStream.close();
		return output;
	}

	private static String readCpuInfo()
	{
		return runCat("/proc/cpuinfo");
	}

	private static String readMaxCpuFreqInfo()
	{
		return runCat("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	}

	private static String readMemInfo()
	{
		return runCat("/proc/meminfo");
	}

	/**
	 * Creates the stack trace string representation.
	 * 
	 * @param t
	 *            the throwable to use
	 * @return the stack trace for the exception
	 */
	public static String stackTraceToString(final Throwable t)
	{
		if (t == null)
		{
			return "throwable==null";
		}
		try
		{
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);
			pw.println("StackTrace:");
			t.printStackTrace(pw);
			return sw.toString();
		}
		catch (Exception ex)
		{
			return "\nno stack: " + t.getMessage();
		}
	}

	public float getBogoMips()
	{
		String dataString = readCpuInfo();

		if (dataString.length() > 0)
		{
			// Matches a cpuinfo line such as "BogoMIPS\t: 38.40\n". The text after the colon, "
			// 38.40", parses as 38.4 because parseFloat ignores surrounding whitespace. A missing
			// tag, a missing newline or bad text all give 0.
			int index = dataString.indexOf("BogoMIPS\t:");
			if (-1 == index)
				return 0;
			index += "BogoMIPS\t:".length();
			dataString = dataString.substring(index);
			if (dataString.length() == 0)
				return 0;
			index = dataString.indexOf("\n");
			if (-1 == index)
				return 0;
			dataString = dataString.substring(0, index);
			try
			{
				return Float.parseFloat(dataString);
			}
			catch (NumberFormatException e)
			{
			}
		}
		return 0.0F;
	}
	
	public String getLanguage()
	{
		// Computed once per instance. Example: ISO3 "deu" maps to "DE", while "fra" finds no row
		// and falls back to "EN".
		if (language != null)
			return language;
		// Pairs of ISO 639-2 code and app language code, scanned two entries at a time.
		final String[] table = {
				"eng", "EN",
				"deu", "DE",
				"ita", "IT",
				"spa", "ES"
				};
		String tmpLang = null;
		String l = Locale.getDefault().getISO3Language();
		int n;
		for (n = 0; n < table.length; n += 2) {
			if (l.equals(table[n])) {
				tmpLang = table[n + 1];
				break;
			}
		}
		if (tmpLang == null)
			tmpLang = "EN";
		Logger2.write("Language: " + tmpLang);
		language = tmpLang;
		return tmpLang;
	}	

	public String getDeviceId2(String hexString)
	{
		return loadOrCreateDeviceId(hexString, 0);
	}

	public int getMaxCpuFreq()
	{
		// cpufreq reports kHz for cpu0 only, so "1804800\n" trims and parses to 1804800. Empty or
		// non-numeric output gives 0.
		String dataString = readMaxCpuFreqInfo().trim();
		if (dataString.length() > 0)
		{
			try
			{
				return Integer.parseInt(dataString);
			}
			catch (NumberFormatException e)
			{
			}
		}
		return 0;
	}

	public TileLayout getViewport()
	{
		final int size = ResourceHelper.getDensity();
		// Integer division. For density 160, u is 16 and the layout gets 224, 176, 128 and 128.
		final int u = size / 10;
		return TileLayout.createLayout(14 * u, 11 * u, 8 * u, 8 * u, size, scale);
	}
	
	public int getDisplayScale(int w, int h) {
		int densityTier = PlatformHost.instance.densityTier;
		// A known density tier decides alone. Only other tiers use the pixel size; for example,
		// 480x800 gives 1 and 240x320 gives 0.
		if (densityTier == 1 || densityTier == 2)
			return 0;
		else if (densityTier == 3)
			return 1;
		else if (densityTier == 4 || densityTier == 5)
			return 2;
		if (h > 320 && w > 240)
			return 1;
		return 0;
	}

	public int getTotalMemory()
	{
		String dataString = readMemInfo();
		if (dataString.length() > 0)
		{
			// indexEnd is the first " kB" in the file, which follows the MemTotal line when it
			// comes first. Adding 10 skips "MemTotal:" plus one character, so "MemTotal:
			// 3915348 kB" trims to 3915348 (kB).
			int index = dataString.indexOf("MemTotal:");
			int indexEnd = dataString.indexOf(" kB");
			if ((-1 != index) && (-1 != indexEnd))
			{
				index += 10;
				dataString = dataString.substring(index, indexEnd);
				try
				{
					return Integer.parseInt(dataString.trim());
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		return 0;
	}

	public String getSystemProperty(String key)
	{
		if ("microedition.platform" == key)
		{
			MIDlet midlet = (MIDlet) MIDlet.getContext();
			if(midlet != null)
				return midlet.getProperty("Platform");
			return null;
		}
		return System.getProperty(key);
	}
	
	public boolean hasBackgroundLocationPermission()
	{
		// Below API 29 there is no separate background location permission, so the answer is true
		// without a check.
		if (android.os.Build.VERSION.SDK_INT < 29)
			return true;
		return MIDlet.getInstance().getPermissionHandler().hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
	}

	public boolean hasCpuFeature(String feature)
	{
		String dataString = readCpuInfo();

		// Expects cpuinfo to list Processor, then Features, then CPU. The processor text between
		// the first two must mention ARM, and the feature list is the text between Features and
		// CPU.
		int indexProc = dataString.indexOf("Processor");
		int indexFeat = dataString.indexOf("Features");
		int indexCPU = dataString.indexOf("CPU");
		
		if ((-1 == indexProc) ||
			(-1 == indexFeat) ||
			(-1 == indexCPU))
			return false;
		
		indexProc += "Processor".length();
		String partProc = dataString.substring(indexProc, indexFeat);
		if (partProc.indexOf("ARM") == -1)
			return false;
		
		indexFeat += "Features".length();
		String partFeat = dataString.substring(indexFeat, indexCPU);
		if (partFeat.length() > 0)
		{
			// Tokens are split on whitespace, so in "Features\t: swp half vfp edsp" the tokens are
			// ":", "swp", "half", "vfp" and "edsp". Only a whole-token match counts.
			StringTokenizer tokenizer = new StringTokenizer(partFeat);
			while (tokenizer.hasMoreTokens())
			{
				String nextToken = tokenizer.nextToken();
				if (nextToken.equals(feature))
					return true;
			}
		}
		return false;
	}

	public boolean isHuaweiOreo()
	{
		String manufacturer = android.os.Build.MANUFACTURER;
		// Matches API 26 exactly; API 27 does not count.
		if (manufacturer != null && manufacturer.toLowerCase().contains("huawei") && android.os.Build.VERSION.SDK_INT == 26)
			return true;
		return false;
	}

	public boolean isAndroidLollipopOrLater()
	{
		return android.os.Build.VERSION.SDK_INT >= 21;
	}

	public boolean isAppActive()
	{
		return MIDlet.hasTelephony();
	}

	public boolean isFeatureEnabled()
	{
		// Reports the host's power-save state; getInstance is passed null here.
		return PlatformHost.getInstance(null).isPowerSaveMode();
	}

	public static void logInfo(String text)
	{
		try
		{
			// Falls back to standard output when the Android log call throws, as it can where the
			// Android log is unavailable.
			Log.i("WHIN", text);
		}
		catch (Exception e)
		{
			System.out.println(text);
		}
	}

	public void requestDeviceIdPermission()
	{
		MIDlet.getInstance().getPermissionHandler().requestPermission(new Runnable()
		{
			public void run()
			{
				// Runs after the permission prompt and recreates the id in mode 1, so the
				// telephony id is tried on any API level if it was granted.
				loadOrCreateDeviceId(null, 1);
			}
		}, Manifest.permission.READ_PHONE_STATE);
	}
	
	public void regenerateDeviceId()
	{
		loadOrCreateDeviceId(null, 2);
	}

	public void requestBackgroundLocation(Runnable onSuccess)
	{
		// Below API 29 the callback runs at once, because the permission does not exist there.
		if (android.os.Build.VERSION.SDK_INT < 29)
			onSuccess.run();
		else
		{
			MIDlet.getInstance().getPermissionHandler().requestPermission(onSuccess, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		}
	}

	public void requestRecordAudio(Runnable onSuccess)
	{
		MIDlet.getInstance().getPermissionHandler().requestPermission(onSuccess, Manifest.permission.RECORD_AUDIO);
	}

	public void showToast(String top, String txt, boolean longToast)
	{
		String toastText;
		// Joins both texts with a newline when both are given. Otherwise the non-null one is used,
		// and top is used when txt is null.
		if (txt != null)
		{
			if (top != null)
				toastText = top + "\n" + txt;
			else
				toastText = txt;
		}
		else {
			toastText = top;
		}
		// One toast is shared through PlatformHost and reused. Its duration is always set to long;
		// the longToast flag does not change it.
		if (PlatformHost.instance.toast != null)
		{
			PlatformHost.instance.toast.setText(toastText);
			PlatformHost.instance.toast.setDuration(Toast.LENGTH_LONG);
		}
		else
		{
			PlatformHost.instance.toast = Toast.makeText(MIDlet.currentContext, toastText, Toast.LENGTH_LONG);
			View view = PlatformHost.instance.toast.getView();
			// getView can return null, so the enlarged 20 dp text is applied only when the message
			// view is reachable.
			View textView = view == null ? null : view.findViewById(android.R.id.message);
			if (textView instanceof TextView) {
				((TextView) textView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}
		}
		if (longToast) {
			// With an 8000 ms span and 2000 ms ticks, the toast is shown again about every two
			// seconds for eight seconds, keeping it on screen longer than one long toast.
			final CountDownTimer toastCountDown = new CountDownTimer(8000, 2000)
			{
				public void onTick(long millisUntilFinished)
				{
					PlatformHost.instance.toast.show();
				}

				public void onFinish()
				{
				}
			};
			toastCountDown.start();
		}
		else
		{
			PlatformHost.instance.toast.show();
		}
	}

	public boolean isAdvancedTier()
	{
		return PlatformHost.instance.densityTier > 1;
	}
	
	@Override
	protected String getCarrierName() {
		Context context = MIDlet.getContext();
        if (context != null)
        	try {
	        	TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        	if (manager != null) {
    				// Yields the operator's display name and its numeric MCC+MNC code joined by
    				// "/". Either part can be empty when no network is registered.
    				String carrierName = manager.getNetworkOperatorName() + "/" + manager.getNetworkOperator();
    				Logger2.write("Carrier: " + carrierName);
    				return carrierName;
    			} else {
					Logger2.errorLine("getCarrierName, manager == null!");
				}
			} catch (Exception e) {
				Logger2.logErrorDetail("getCarrierName, failed!" + e.getMessage(), e);
			} else {
			Logger2.errorLine("getCarrierName, context == null!");
		}
		return null;
	}

	@Override
	public Platform getPlatform() {
		return Platform.Android;
	}

	@Override
	public void runOnUi(Runnable runnable)
	{
		PlatformHost.instance.runOnUiThread(runnable);
	}
	
	public boolean hasVfpSupport()
	{
        int v = 0;
        try {
        	v = Integer.valueOf(Build.VERSION.SDK_INT);
        }
        catch (Exception e)
        {}
        // API 14 and later always count as supported. API 8 to 13 depend on "vfp" in cpuinfo, and
        // anything lower, or a failed read, gives false.
        return (v >= 8 && v < 14 && hasCpuFeature("vfp")) || v >= 14;
     }

	public boolean hasPhoneStatePermission()
	{
		// Only checks the grant; requestDeviceIdPermission is what asks for it.
		return ContextCompat.checkSelfPermission(MIDlet.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean hasPressureSensor()
	{
		SensorManager sensorManager = (SensorManager)MIDlet.getContext().getSystemService(Context.SENSOR_SERVICE);
		return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null;
	}

	public float interpolate(float progress)
	{
		// A default DecelerateInterpolator computes 1-(1-t)^2, the same curve as easeOutQuad.
		return interpolator.getInterpolation(progress);
	}

	public long currentAnimationTime()
	{
		return AnimationUtils.currentAnimationTimeMillis();
	}

	public boolean isSupported()
	{
		return true;
	}

	public float easeOutQuad(float progress)
	{
		// For example, 0.5 gives 0.75, and 0 and 1 map to themselves.
		return 1 - (1 - progress) * (1 - progress);
	}

	public boolean isLowEnd()
	{
		ActivityManager am = (ActivityManager) MIDlet.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		return am != null && am.isLowRamDevice();
	}

	private int screenSize()
	{
		// Keeps only the size bits of screenLayout. Because the size constants ascend from small
		// to xlarge, the >= test in isLargeScreen covers both large and xlarge.
		return MIDlet.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public boolean isSmallScreen()
	{
		return screenSize() == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public boolean isLargeScreen()
	{
		return screenSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * A phone-sized device: neither a tablet-sized screen nor a television.
	 */
	public boolean isHandheld()
	{
		return !isLargeScreen() && !MIDlet.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
	}

	public boolean hasTouchScreen()
	{
		return MIDlet.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
	}

	public boolean hasStylus()
	{
		for (int id : InputDevice.getDeviceIds()) {
			// getDevice can return null for an id whose device went away after getDeviceIds, hence
			// the null check.
			InputDevice d = InputDevice.getDevice(id);
			if (d != null && d.supportsSource(InputDevice.SOURCE_STYLUS))
				return true;
		}
		return false;
	}

	/**
	 * Pinch scaling needs a screen that tracks two fingers.
	 */
	public boolean supportsScaling()
	{
		return MIDlet.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

	/**
	 * Vector maps are drawn with OpenGL ES 2.0 or later.
	 */
	public boolean supportsVectorMaps()
	{
		ActivityManager am = (ActivityManager) MIDlet.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion holds the major version in the upper 16 bits and the minor version in the
		// lower, so 0x20000 is 2.0.
		return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	/**
	 * From API 30 on, a folder of its own at the top of external storage is open to the app only
	 * with all-files access.
	 */
	public boolean isApeDirUnsupported()
	{
		return Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager();
	}

	/**
	 * Logs a map path in a folder of its own at the top of external storage while such folders
	 * are closed to the app (see isApeDirUnsupported); the app's own Android/ folders stay open.
	 */
	public void validatePath(String path)
	{
		String root = Environment.getExternalStorageDirectory().getPath() + "/";
		// Example: with root "/storage/emulated/0/", "/storage/emulated/0/apemap/maps" warns when
		// the folder is closed, while "/storage/emulated/0/Android/data/x" and paths outside the
		// root never warn.
		int at = path == null ? -1 : path.indexOf(root);
		if (at >= 0 && !path.startsWith("Android/", at + root.length()) && isApeDirUnsupported())
			Logger2.warn("Map path needs all-files access: " + path);
	}

	/**
	 * A resize to the same size still relayouts on Android, where the view reports a size change only
	 * when its window was laid out anew.
	 */
	public static boolean isRelayoutForced()
	{
		return instance.isAndroid();
	}

	/**
	 * A home folder given with the system property "app.path" replaces the stored one; null when none
	 * is given.
	 */
	public static String getAppPathOverride()
	{
		return System.getProperty("app.path");
	}

	public boolean hasGooglePlay()
	{
		try {
			// The Play Store package being installed is taken as Play being present; a lookup
			// failure means it is absent.
			MIDlet.getContext().getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static {
		instance = new DeviceInfo();
		deviceKey = CryptoUtil.stringToKeyBytes(android.os.Build.MODEL + android.os.Build.DEVICE);
	}
	
	public DeviceInfo() {
		interpolator = new DecelerateInterpolator();
	}
}
