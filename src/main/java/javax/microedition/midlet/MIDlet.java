/*
 * Base Android activity that hosts the application and keeps much of its state in static fields,
 * so other code reaches the running instance through currentContext, getInstance or getContext.
 * onCreate records screen size, density, rotation and bar heights, handles the launching intent,
 * and registers a screen on/off receiver. It then either initializes at once or first asks for
 * storage and location permissions. Subclasses supply initApp, resumeApp, pauseApp and setPaused;
 * initApp runs at most once per creation, and onResume and onPause reach the app only after it
 * has. Services from addService are closed and dropped on every stop, and onDestroy releases the
 * shared statics.
 */
package javax.microedition.midlet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.billing.AppPayment;
import device.info.DeviceInfo;
import app.R;
import app.platform.AppInitializer;
import platform.bluetooth.BluetoothProbe;
import e.c.c.RecordStoreManager;
import app.ui.ContextMenuAware;
import app.ui.MessageDialog;
import app.ui.PlatformHost;
import app.ui.Policy;
import app.ui.WidgetContract;
import app.ui.WidgetHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.location.LocationService;

import k.a.service.MessageSink;
import app.util.Logger2;
import app.util.Releasable;
import app.util.TextUtils2;

import onyx.microedition.lcdui.ScreenReceiver;

import shared.onyx.lang.StringTable;
import shared.onyx.web.MapFileUrl;

/**
 * Base activity of the application. Subclasses implement the application lifecycle
 * through initApp(), resumeApp(), pauseApp() and setPaused().
 */
public abstract class MIDlet extends Activity
{

  /**
   * Set in onCreate when the activity starts in landscape relative to the device's natural
   * orientation; getRotationDegrees adds 90 while it is true.
   */
  public static boolean landscape;

  /**
   * Display rotation code times 90, e.g. ROTATION_90 (code 1) gives 90; refreshed in onCreate and
   * on configuration changes.
   */
  private static int rotationDegrees = 0;
  public static WidgetContract loadingDialog;
  public static int statusBarHeight; // Height in px
  public static int navigationBarHeight; // Height in px
  /**
   * True once initialize has run initApp; reset in each onCreate, and it gates resumeApp and
   * pauseApp.
   */
  private static boolean created;
  /**
   * Set by onUserLeaveHint and cleared on every resume.
   */
  private static boolean userLeaving;
  public static AudioManager audioManager;
  /**
   * Display size captured in onCreate; when the rotation is non-zero the width and height are
   * stored swapped.
   */
  private static int baseWidth, baseHeight;
  /**
   * Density factor from onCreate; until then it is 1, so scaleDp and scaleInt return their input
   * unchanged.
   */
  private static float density = 1;
  public static int orientation; // current orientation
  /**
   * Stays 0 until the first onCreate parses it near its end, so getRotation calls made earlier in
   * that first onCreate take the getOrientation branch, and scanMediaFile does nothing before
   * then.
   */
  private static int sdkVersion;
  public static Context currentContext;
  public static RecordStoreManager platformServices;
  /**
   * Filled by addService, searched by findService and notifyServices, and closed and emptied by
   * onStop.
   */
  private static final List<Releasable> serviceList = new ArrayList<Releasable>();
  /**
   * Time of the previous back press, used for the two-second double-back check.
   */
  private static long lastBackTime;
  /**
   * Only one listener waits at a time, tied to requestCode; a new registration replaces the old
   * one.
   */
  private static ActivityResultListener activityResultListener;
  private static int requestCode;

  /**
   * null until first queried with a live context, then cached.
   */
  private static Boolean hasTelephony;
  private static ToneGenerator toneGenerator;

  private BroadcastReceiver screenReceiver;

  private final PermissionHelper permissionHandler = new PermissionHelper();

  /**
   * Called at each lifecycle step; it does nothing, and nothing in this class replaces it.
   */
  private LifecycleListener lifecycleListener = new LifecycleListener()
  {
    @Override public void onStart()
    {
    }

    @Override public void onStop()
    {
    }

    @Override public void onResume()
    {
    }

    @Override public void onDestroy()
    {
    }

    @Override public void onPause()
    {
    }
  };

  public static void playClickSound()
  {
    if (audioManager != null)
    {
      audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
  }

  /**
   * Runs initApp at most once per creation. With resume true, which is the path after the
   * permission dialog, it also calls resumeApp, because onResume skipped it while created was
   * still false.
   */
  private void initialize(boolean resume)
  {
    if (!created)
    {
      initApp();
      // Backup manager.
      BackupManager backupManager = new BackupManager(this);
      if (resume)
      {
        resumeApp();
      }
      created = true;
    }
  }

  /**
   * True for any non-zero rotation code, including ROTATION_180; it casts currentContext, so it
   * needs a live MIDlet.
   */
  private static boolean isRotated()
  {
    return ((MIDlet) MIDlet.currentContext).getRotation() != 0;
  }

  /**
   * The generator is created on a background thread; until that finishes, playBeep returns false.
   */
  private void startToneGenerator()
  {
    new Thread(
        new Runnable()
        {
          @Override public void run()
          {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 60);
          }
        }
    ).start();
  }

  /**
   * Called from onDestroy. It closes the loading dialog, marks the platform host as showing a
   * dialog, calls setPaused(false) and sets the host's wake-lock mode to 0. It then stops the
   * Bluetooth probe, unregisters the screen receiver and clears the shared statics.
   */
  private void releaseResources()
  {
    if (loadingDialog != null)
    {
      loadingDialog.close();
      loadingDialog = null;
    }
    if (PlatformHost.instance != null)
    {
      PlatformHost.instance.dialogShowing = true;
      setPaused(false);
      PlatformHost.instance.setWakeLockMode(0);
    }
    if (hasBluetooth())
    {
      if (BluetoothProbe.instance != null)
      {
        BluetoothProbe.instance.stop();
        BluetoothProbe.instance = null;
      }
    }
    // screenReceiver stays null when onCreate returned early for a duplicate instance, so there is
    // then nothing to unregister.
    if (screenReceiver != null)
    {
      unregisterReceiver(screenReceiver);
    }
    PlatformHost.instance = null;
    currentContext = null;
    platformServices = null;
    loadingDialog = null;
    audioManager = null;
    toneGenerator = null;
  }

  /**
   * Plays a beep.
   * @return true if the playing succeeded
   */
  public static boolean playBeep()
  {
    if (toneGenerator != null)
    {
      toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK);
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Converts dp to pixels, e.g. 10 dp at density 2.0 gives 20.
   */
  public static float scaleDp(float dp)
  {
    return density * dp;
  }

  /**
   * Shown from onCreate when write storage or fine location is missing. OK requests the full
   * permission set; a granted result runs initialize(true), and a refusal finishes the activity.
   */
  private void showPermissionDialog()
  {
    // From Q on, background location is requested too, and a matching notice is shown.
    String notice = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        ? StringTable.apeMapPermissionsNotice : StringTable.rightsPermissionsNote;
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setTitle(StringTable.startSettings)
        .setMessage(notice)
        .setIcon(R.drawable.logo);
    alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        MIDlet.this.getPermissionHandler().requestPermissions(result ->
        {
          if (result.getValue())
          {
            initialize(true);
          }
          else
          {
            MIDlet.this.finish();
          }
        }, getPermissions());
      }
    });
    // Any key event on the dialog, back included, finishes the current activity.
    alert.setOnKeyListener(
        new DialogInterface.OnKeyListener()
        {
          @Override
          public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
          {
            ((MIDlet)currentContext).finish();
            return false;
          }
        }
      );
    AlertDialog ad = alert.create();
    // Touches outside the dialog do not dismiss it.
    ad.setCanceledOnTouchOutside(false);
    ad.show();
  }

  /**
   * Truncates toward zero, e.g. 3 at density 1.5 gives 4.5, which becomes 4.
   */
  public static int scaleInt(int n)
  {
    return (int) (density * n);
  }

  /**
   * Asks the media scanner to index the given path. Errors are printed, not thrown, and the call
   * is skipped while sdkVersion is below Gingerbread.
   */
  public static void scanMediaFile(String fileupload)
  {
    try
    {
      if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD)
      {
        MediaScannerConnection.scanFile(currentContext, new String[]
        {fileupload}, null, null);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * onActivityResult calls the listener once for a matching request code and then forgets it.
   */
  public static void setActivityResultListener(int requestCode, ActivityResultListener l)
  {
    MIDlet.requestCode = requestCode;
    activityResultListener = l;
  }


  public static Context getContext()
  {
    return currentContext;
  }

  /**
   * Prepends '/' to the path that stripFileUrl returns, giving an absolute path.
   */
  private File toFile(String url)
  {
    url = "/" + TextUtils2.stripFileUrl(url);
    return new File(url);
  }

  /**
   * Adds 90 in landscape and wraps at 360, e.g. rotationDegrees 270 in landscape gives 360 % 360 =
   * 0.
   */
  public static int getRotationDegrees()
  {
    int degrees = rotationDegrees;
    if (landscape)
    {
      degrees += 90;
    }
    degrees = degrees % 360;
    return degrees;
  }

  public static MIDlet getInstance()
  {
    return (MIDlet) currentContext;
  }

  /**
   * Returns the first registered service whose class is c or a subtype of it, or null; the list is
   * emptied on each stop.
   */
  public static <T> T findService(Class<T> c)
  {
    for (Releasable r : serviceList)
    {
      if (c.isAssignableFrom(r.getClass()))
      {
        return (T) r;
      }
    }
    return null;
  }

  public static int getBaseWidth()
  {
    return baseWidth;
  }

  /**
   * Depends on the current rotation, so the answer can switch after the device turns; getHeight2
   * returns the other captured side.
   */
  public static int getWidth2()
  {
    if (isRotated())
    {
      return baseWidth;
    }
    else
    {
      return baseHeight;
    }
  }

  /**
   * With a null view it uses the current activity's focused view; it does nothing without a
   * context, input manager or focus.
   */
  public static void hideKeyboard(View view)
  {
    if (currentContext != null)
    {
      InputMethodManager inputManager =
          (InputMethodManager) currentContext
              .getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputManager != null)
      {
        if (view == null)
        {
          view = ((Activity) currentContext).getCurrentFocus();
        }
        if (view != null)
        {
          inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
      }
    }
  }

  public static int getBaseHeight()
  {
    return baseHeight;
  }

  public static int getHeight2()
  {
    if (isRotated())
    {
      return baseHeight;
    }
    else
    {
      return baseWidth;
    }
  }

  private String[] getPermissions()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    {
      return new String[]
          {
              Manifest.permission.READ_EXTERNAL_STORAGE,
              Manifest.permission.WRITE_EXTERNAL_STORAGE,
              Manifest.permission.ACCESS_FINE_LOCATION,
              Manifest.permission.ACCESS_BACKGROUND_LOCATION
          };
    }
    else
    {
      return new String[]
          {
              Manifest.permission.READ_EXTERNAL_STORAGE,
              Manifest.permission.WRITE_EXTERNAL_STORAGE,
              Manifest.permission.ACCESS_FINE_LOCATION
          };
    }
  }

  private void handleIntent(Intent intent)
  {
    try
    {
      Uri rawUri = intent.getData();
      if (rawUri != null)
      {
        // Built before convertIntentToFile, because that call clears the intent's data.
        MapFileUrl sourceUrl = new MapFileUrl(rawUri.toString());
        String url2 = IntentFileResolver.convertIntentToFile(intent);
        // Prefers the local file URL, so shared content is copied into the cache first; otherwise
        // the raw URI is passed on, and errors are only logged.
        MapFileUrl url = url2 != null ? new MapFileUrl(url2) : sourceUrl;
        handleUrl(url);
      }
    }
    catch (Exception e)
    {
      Logger2.logErrorDetail("handleNewIntent " + e.getMessage(), e);
    }
  }

  /**
   * Detects the Bluetooth API by loading its class by name; any failure, a missing class included,
   * means no Bluetooth.
   */
  public static final boolean hasBluetooth()
  {
    try
    {
      Class.forName("android.bluetooth.BluetoothAdapter");
    }
    catch (Throwable t)
    {
      return false;
    }
    return true;
  }

  /**
   * Goes through getProperty("Net"), so the answer is cached by NetworkChecker; false when no
   * activity is current.
   */
  public static boolean hasNetwork()
  {
    MIDlet midlet = (MIDlet) MIDlet.currentContext;
    return midlet != null && midlet.getProperty("Net") != null;
  }

  /**
   * Without a context it answers true and caches nothing; otherwise the first lookup is cached.
   */
  public static boolean hasTelephony()
  {
    if (currentContext != null)
    {
      if (hasTelephony == null)
      {
        PackageManager pm = currentContext.getPackageManager();
        hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
      }
      return hasTelephony;
    }
    else
    {
      return true;
    }
  }

  public static boolean isUserLeaving()
  {
    return userLeaving;
  }

  /**
   * Case-sensitive suffix check, so "photo.JPG" does not match.
   */
  private static boolean isImageFile(String url)
  {
    return url.endsWith(".jpg") || url.endsWith(".png");
  }

  /**
   * Called from initialize, at most once per creation.
   */
  protected abstract void initApp();
  /**
   * Called from onPause, only once the app is created.
   */
  protected abstract void pauseApp();

  /**
   * Called on every start with the current context; exceptions are logged.
   */
  protected void onPlatformStart(Object platformLoader)
  {
  }

  /**
   * Receives true on an older instance being replaced in onCreate, and false during resource
   * release.
   */
  protected abstract void setPaused(boolean p);

  /**
   * Called when back is pressed twice within 2000 ms.
   */
  protected void onDoubleBack()
  {
  }

  /**
   * Receives the URL of each launching or new intent that carries data.
   */
  protected void handleUrl(MapFileUrl urlIn)
  {
  }

  /**
   * Called from onResume once created, and from initialize after permissions are granted.
   */
  protected abstract void resumeApp();

  /**
   * Finishes this MIDlet.
   */
  public final void exitApp()
  {
    finish();
  }

  /**
   * Opens the given URL, or a local .jpg/.png file, in an external viewer.
   * "market" opens the application's store page.
   * @param url - the requested URL.
   * @return always false.
   */
  public final boolean openUrl(String url)
  {
    if (isImageFile(url))
    {
      // Local images are handed over as a FileProvider content URI with a read grant, instead of
      // as a file path.
      Uri uri2 = FileProvider.getUriForFile(this,
          "fendelor.apps.navBrowser.fileprovider", this.toFile(url));
      Intent intent = new Intent().setAction(Intent.ACTION_VIEW).setDataAndType(uri2, "image/*")
          .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivity(intent);
    }
    else
    {
      if (url.equals("market"))
      {
        // The shorthand "market" becomes the store details page for this application's package.
        url = "market://details?id=fendelor.apps.navBrowser";
      }
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

    }
    return false;
  }

  /**
   * Writes the line to each registered service that is a MessageSink and skips the rest.
   */
  public void notifyServices(String line)
  {
    for (Releasable r : serviceList)
    {
      if (r instanceof MessageSink)
      {
        ((MessageSink) r).write(line);
      }
    }
  }

  /**
   * @param key the property name, compared ignoring case.
   * @return The property value, or null if the property is unknown or not available.
   */
  public String getProperty(String key)
  {
    // Requires PlatformHost.instance. Tiers 3 to 6 give larger heights and any other tier gives
    // "48", e.g. tier 4 gives "110".
    if (key.equalsIgnoreCase("MinItemHeight"))
    {
      // Minimum item height by display density tier.
      switch (PlatformHost.instance.densityTier)
      {
        case 3:
          return "74";
        case 4:
          return "110";
        case 5:
          return "160";
        case 6:
          return "200";
        default:
          return "48";
      }
    }
    else if (key.equalsIgnoreCase("DeviceID"))
    {
      return DeviceInfo.instance.getDeviceId2(null);
    }
    else if (key.equalsIgnoreCase("Bluetooth"))
    {
      // Creates the Bluetooth probe on its first query as a side effect; an empty string means
      // available.
      if (hasBluetooth())
      {
        if (BluetoothProbe.instance == null)
        {
          new BluetoothProbe();
        }
        return "";
      }
    }
    else if (key.equalsIgnoreCase("Net"))
    {
      // Non-null only when online; NetworkChecker caches the check for 2000 ms.
      if (NetworkChecker.getInstance().isOnline(this))
      {
        return "network";
      }
    }
    else if (key.equalsIgnoreCase("SdkVersion"))
    {
      return Build.VERSION.SDK;
    }
    else if (key.equalsIgnoreCase("Model"))
    {
      return Build.MODEL;
    }
    else if (key.equalsIgnoreCase("Platform"))
    {
      return "SDK_" + Build.VERSION.SDK
          + "," + Build.MANUFACTURER
          + "," + Build.MODEL
          + "," + Build.CPU_ABI
          ;
    }
    // Unknown keys, and known keys whose feature is missing, end here.
    return null;
  }

  /**
   * @return the screen orientation relative to the device's natural orientation.
   */
  public int getScreenOrientation()
  {
    if (getResources() != null)
    {
      Configuration c = getResources().getConfiguration();
      if (c != null)
      {
        int rotation = getRotation();
        // Landscape results from rotation 0 or 180 with a landscape configuration, or 90 or 270
        // with a portrait one; both mean the unrotated display is wider than tall. Everything
        // else, including missing resources, gives portrait.
        if (
            (
                ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180))
                    && (c.orientation == Configuration.ORIENTATION_LANDSCAPE)
            ) ||
                (
                    ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270))
                        && (c.orientation == Configuration.ORIENTATION_PORTRAIT)
                )
            )
        {
          return Configuration.ORIENTATION_LANDSCAPE;
        }
      }
    }
    return Configuration.ORIENTATION_PORTRAIT;
  }

  public PermissionHelper getPermissionHandler()
  {
    return permissionHandler;
  }

  /**
	 * 
	 * @return *_ROTATION_* codes.
	   */
  public int getRotation()
  {
    // Needs PlatformHost.getInstance(this); an sdkVersion above 7 selects Display.getRotation.
    if (sdkVersion > 7)
    {
      return PlatformHost.getInstance(this).display.getRotation();
    }
    else
    {
      return PlatformHost.getInstance(this).display.getOrientation();
    }
  }

  @Override
  protected void finalize() throws Throwable
  {
    super.finalize();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The listener is cleared before it is called, so it fires once and may register a new one
    // from inside the callback. Payments then see every result, matched or not.
    if (activityResultListener != null)
    {
      if (MIDlet.requestCode == requestCode)
      {
        ActivityResultListener l = activityResultListener;
        activityResultListener = null;
        l.handleActivityResult(requestCode, resultCode, data);
      }
    }
    // payments
    AppPayment.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    // Back does nothing when settings are missing or consume it. An active widget is closed first.
    // Otherwise a second press within 2000 ms calls onDoubleBack, e.g. presses 1500 ms apart reach
    // it, while presses 2500 ms apart show the toast again. super is never called, so the default
    // finish is not reached here.
    if (AppInitializer.getSettings() == null || AppInitializer.getSettings().consumesBack())
    {
      return;
    }
    if (PlatformHost.instance != null)
    {
      if (PlatformHost.instance.isWidgetActive())
      {
        PlatformHost.instance.setWidgetMode(0);
      }
      else
      {
        long now = System.currentTimeMillis();
        long diff = now - lastBackTime;
        lastBackTime = now;
        if (diff < 2000)
        {
          onDoubleBack();
        }
        else
        {
          if (DeviceInfo.instance != null)
          {
            DeviceInfo.instance.showToast(StringTable.attention, StringTable.pressAgainExit, false);
          }
        }
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Ignored while the orientation is undefined or there is no platform host. Other changes
    // refresh rotationDegrees, but the current WidgetHost view is re-initialized only when the
    // orientation actually changes.
    if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED)
    {
      return;
    }
    if (PlatformHost.instance == null)
    {
      return;
    }
    rotationDegrees = getRotation() * 90;
    if (orientation != newConfig.orientation)
    {
      orientation = newConfig.orientation;

      // Re-initialize height and width.
      View v = PlatformHost.instance.currentView;
      if (v instanceof WidgetHost)
      {
        WidgetHost wh = (WidgetHost) v;
        wh.init();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    AppPayment.init(this);

    // The flag is static, so it is reset for this new activity to let initialize run initApp
    // again.
    created = false;

    // Another instance is still running: pause and close it, and this one as well.
    if (currentContext != null && currentContext != this &&
        !((Activity) currentContext).isFinishing ())
    {
      ((MIDlet) currentContext).setPaused(true);
      ((Activity) currentContext).finish();
      this.finish();
      return;
    }
    if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
    {
      landscape = true;
    }

    // From here on, static helpers see this activity.
    currentContext = this;
    density = getResources().getDisplayMetrics().density;
    rotationDegrees = getRotation() * 90;
    // isRotated reads currentContext, so it must follow the assignment above.
    if (isRotated())
    {
      baseHeight = this.getWindowManager().getDefaultDisplay().getWidth();
      baseWidth = this.getWindowManager().getDefaultDisplay().getHeight();
    }
    else
    {
      baseWidth = this.getWindowManager().getDefaultDisplay().getWidth();
      baseHeight = this.getWindowManager().getDefaultDisplay().getHeight();
    }

    // Runs before the permission check, so a subclass's handleUrl can run before initApp.
    handleIntent(getIntent());
    platformServices = new RecordStoreManager(this);
    audioManager = (AudioManager) currentContext.getSystemService(Context.AUDIO_SERVICE);
    // Asynchronous; beeps fail until the generator exists.
    startToneGenerator();
    System.gc();

    // The bar heights keep their previous values, initially 0, when the system dimension is not
    // found.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0)
    {
      statusBarHeight = getResources().getDimensionPixelSize(resourceId);
    }

    resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
    if (resourceId > 0)
    {
      navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
    }

    sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent. ACTION_SCREEN_OFF);
    screenReceiver = new ScreenReceiver(getWindow());
    registerReceiver(screenReceiver, filter);

    // Starting at once needs both write storage and fine location; otherwise the dialog asks and
    // calls initialize(true) on success.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
      && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    {
      initialize(false);
    }
    else
    {
      showPermissionDialog();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    if (v instanceof ContextMenuAware)
    {
      ((ContextMenuAware)v).onCreateContextMenu(menu, v, menuInfo);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Reuses the loading dialog if one exists; otherwise it builds a version message that closes
    // after 1500 ms and stores it as the loading dialog. A Dialog widget is returned as is, and
    // any other widget's view is cast to Dialog.
    WidgetContract w = loadingDialog;
    if (w == null)
    {
      w = new MessageDialog("ape@map",
          "Version " + AppInitializer.getSettings().getAppVersion(), null,
          Policy.FOURTH);
      ((MessageDialog) w).setTimeout(1500);
      loadingDialog = w;
    }
    Object view = (Object) w instanceof Dialog ? w : w.getView();
    return (Dialog) view;
  }

  protected void addService(Releasable r)
  {
    // null is ignored; adding the same service twice lists it twice.
    if (r != null)
    {
      serviceList.add(r);
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    lifecycleListener.onDestroy();
    try
    {
      if (PlatformHost.instance != null)
      {
        PlatformHost.instance.setKeepScreenOn(false);
        PlatformHost.instance.onBackground(false);
      }
      // Read before releaseResources clears currentContext; failures in these steps are logged.
      Context context = MIDlet.getContext();
      if (context != null)
      {
        Intent intent = new Intent(context, LocationService.class);
        LocationService.stopServiceSafely(intent);
      }
      AppPayment.uninit(this);

      releaseResources();
      System.gc();
    }
    catch (Exception e)
    {
      Logger2.logErrorDetail("onDestroy failed '" + e.getMessage() + "'", e);
    }
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    if (intent != null)
    {
      // Keeps getIntent in step with the latest intent before its data is handled.
      setIntent(intent);
      handleIntent(intent);
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    lifecycleListener.onPause();
    // The host learns of going to background even before creation finishes, but pauseApp waits
    // until then.
    if (PlatformHost.instance != null) PlatformHost.instance.onBackground(true);
    if (!created)
    {
      Logger2.write("Pause dropped, as the app is not yet created.");
      return;
    }
    pauseApp();
  }

  @Override
  public void onRequestPermissionsResult(int code, String[] permissions, int[] results)
  {
    super.onRequestPermissionsResult(code, permissions, results);
    permissionHandler.onRequestPermissionsResult(code, permissions, results);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    lifecycleListener.onResume();

    userLeaving = false;
    if (created)
    {
      resumeApp();
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    lifecycleListener.onStart();
    if (PlatformHost.instance != null) PlatformHost.instance.dialogShowing = false;
    try
    {
      onPlatformStart(MIDlet.currentContext);
    }
    catch (Exception e)
    {
      Logger2.logErrorDetail("Creating platform services failed", e);
    }
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    lifecycleListener.onStop();

    // Each service is closed in its own try, so one failure does not skip the rest; the list is
    // then cleared, so services must be added again after a restart.
    for (Releasable r : serviceList)
    {
      try
      {
        r.close();
      }
      catch (Exception e)
      {
        Logger2.logErrorDetail("Closing service failed " + r, e);
      }
    }
    serviceList.clear();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // Reports every item as handled without acting on it.
    return true;
  }

  @Override
  public void onUserLeaveHint()
  {
    // Fired when home key, settings call etc. happen.
    userLeaving = true;
  }
}
