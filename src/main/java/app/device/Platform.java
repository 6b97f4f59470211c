package app.device;

import javax.microedition.midlet.MIDlet;

import app.theme.Theme;
import device.info.DeviceInfo;

/**
 * What the map screen asks of the platform it runs on: whether 3D needs no device check, whether
 * NMS messages can be sent, and the theme of its widgets.
 */
public class Platform {

  /** A PC always has the graphics for 3D. */
  public static boolean is3dForced() {
    return DeviceInfo.instance.isPc();
  }

  /** NMS messages go out as SMS, so they need a device with telephony. */
  public static boolean isNmsAvailable() {
    // Devices without telephony report false here.
    return MIDlet.hasTelephony();
  }

  public static Theme getTheme() {
    // Fixed; the platform offers no choice of theme.
    return Theme.DEFAULT;
  }
}
