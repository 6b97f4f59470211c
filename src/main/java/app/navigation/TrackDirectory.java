package app.navigation;

import app.archive.FileOperation;
import app.core.PropertyManager;
import app.ftp.server.FtpContext;

import device.info.DeviceInfo;

import fendelor.apps.common.AppContext;

/**
 * Hält gerätespezifische Pfadinformationen für Tracks vor. Wird das Ape-Verzeichnis verwendet,
 * wird für die Tracks ein Alias "tracks" angelegt.
 */
public final class TrackDirectory {

    /**
     * Returns the base directory for tracks
     */
    public static String getTracksPath() {
        // The ape directory is used only when the device supports it and the "use ape dir"
        // property equals 1; otherwise the data directory is used.
        String s = isApeDirEnabled() ? AppContext.getApp().resolveName("tracks") : AppContext.getApp().getDataDirPath(
                "tracks");
        return s;
    }

    /**
     * Registers the parent of the tracks directory under the alias "tracks", and only when the ape
     * directory is in use and its path is non-empty.
     */
    public static void saveTracksPath(FtpContext fc) {
        if (isApeDirEnabled()) {
            String s = AppContext.getApp().resolveName("tracks");
            if (s != null && s.length() > 0) {
                fc.addAlias("tracks", FileOperation.parentDir(s));
            }
        }

    }

    /**
     * Device support is checked before the property, so the property is never read on devices
     * without ape support.
     */
    private static boolean isApeDirEnabled() {
        if(DeviceInfo.instance.isApeDirUnsupported()){
            return false;
        }
        else{
            return PropertyManager.getInstance().getInt(
                    "use ape dir") == 1 ? true : false;
        }
    }

}
