/*
 * Answers whether a mobile or Wi-Fi network is connected and caches the answer for cacheMillis, so
 * repeated queries within that window skip the connectivity service. The shared instance is
 * created lazily with a 2000 ms window.
 */
package javax.microedition.midlet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks whether the device is online, caching the result for a while.
 */
public class NetworkChecker
{

  private long lastCheckTime;

  private boolean online;

  private int cacheMillis;

  private static NetworkChecker instance;

  public NetworkChecker (int cacheMillis)
  {
    this.cacheMillis = cacheMillis;
  }

  public static NetworkChecker getInstance()
  {    
    if (NetworkChecker.instance == null)
    {
      instance = new NetworkChecker (2000);
    }
    return instance;
  }

  /**
   * @return True if online.
   */
  public boolean isOnline (MIDlet cx)
  {
    long currentTime = System.currentTimeMillis();
    // lastCheckTime starts at 0, so the first call checks; with 2000 ms, a call 1500 ms after a
    // check returns the cached value, while one 2001 ms after rechecks.
    if (currentTime - lastCheckTime > cacheMillis)
    {
      lastCheckTime = currentTime;
      online = checkConnectivity (cx);
    }
    return online;
  }

  /**
   * Mobile is tried before Wi-Fi, and a network counts only if it is both available and connected.
   */
  protected boolean checkConnectivity(MIDlet cx)
  {
    ConnectivityManager connectivityManager
        = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE))
    {
      NetworkInfo mobile
        = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      if (mobile != null && mobile.isAvailable() && mobile.isConnected())
      {
        return true;
      }
    }
    if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI))
    {
      NetworkInfo wifi
        = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (wifi != null && wifi.isAvailable() && wifi.isConnected())
      {
        return true;
      }
    }
    return false;
  }
}
