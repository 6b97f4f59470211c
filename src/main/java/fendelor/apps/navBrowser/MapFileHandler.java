/*
 * Takes a received .map vector file and moves it into its own subfolder of the maps directory. It
 * writes an atlas.mf descriptor next to it when none exists, then reports success through the
 * route callback. accepts claims a URL only when a DeviceInfo instance exists and the extension is
 * ".map". writeAtlasFile builds the descriptor, using cleanMapName for the display names.
 */
package fendelor.apps.navBrowser;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import app.archive.FileOperation;
import k.a.geo.callback.GeoCallback;
import app.util.Logger2;
import app.util.Receiver;
import device.info.DeviceInfo;
import shared.onyx.lang.StringTable;
import shared.onyx.web.MapFileUrl;
import fendelor.apps.common.AppHost;

public class MapFileHandler implements UrlHandler {
	
	private AppHost appHost;
	private GeoCallback routeCallback;
	
	public MapFileHandler(AppHost appHost, GeoCallback routeCallback) {
		this.appHost = appHost;
		this.routeCallback = routeCallback;
	}
	
	private void writeAtlasFile(String atlasFile, String mapFile) {
        // Integer division truncates to whole megabytes; for example, 5,500,000 bytes gives 5.
        long sizeMB = FileOperation.fileSize(mapFile) / 1024 / 1024;
        final String mapName = FileOperation.baseName(mapFile);
        final String cleanMapName = cleanMapName(mapName);
        // process receives the output stream of the atlas file, and each println writes one
        // key=value line.
        new FileOperation(atlasFile, 3) {
            protected void process(InputStream in, OutputStream out, Object param) {
                PrintStream w = new PrintStream(out);
                w.println("Version=9");
                w.println("MapInfo=free_vt");
                w.println("DisableDemoMode=true");
                w.println("Is3dAllowed=false");
                // Description and nickname use the cleaned name, while MapName and mapName0 keep
                // the raw stem. For example, "vtfulda.map" gives "Vektorkarte fulda" but
                // MapName=vtfulda.
                w.println("MapDescription=Vektorkarte " + cleanMapName);
                w.println("MapRelatedName=");
                w.println("MapNickName=" + cleanMapName);
                w.println("mapSizeMB=" + sizeMB);
                w.println("MapName=" + FileOperation.stripExtension(mapName));
                w.println("mapType0=1:1");
                w.println("mapName0=" + FileOperation.stripExtension(mapName));
            }
        }.execute();
    }

	/**
	 * The "vt" check ignores case: "VTHessen.map" becomes "Hessen.map" and then "Hessen".
	 */
	private static String cleanMapName(String mapName) {
        String nickname = mapName;
        // cut away "vt" in "vtwhatever"
        if (nickname.toLowerCase().startsWith("vt"))
            nickname = nickname.substring(2);
        nickname = FileOperation.stripExtension(nickname);
        return nickname;
    }

	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) {
		try {
			String src = url.getOriginalUrl(); //"samples/fulda.map"
			
			// A source already inside navbr/maps goes to the catch below, so nothing is moved and
			// the error is only logged.
			if(src.contains("navbr/maps"))
				throw new Exception("File already within map folder '" + src + "'");
			String folderName = FileOperation.stemName(src); //"fulda"
			// For "samples/fulda.map" the target folder is maps/fulda, and the file becomes
			// maps/fulda/fulda.map.
			String dstFolder = FileOperation.joinPath(appHost.resolveName("maps"), folderName);
			FileOperation.createFile(dstFolder);
            String newMapFile =
                FileOperation.joinPath(dstFolder, FileOperation.baseName(src));
           
			FileOperation.renameTo(src, newMapFile);
			String atlasFile = FileOperation.joinPath(dstFolder, "atlas.mf");
            // An existing atlas.mf is left untouched.
            if(!FileOperation.exists(atlasFile))
				writeAtlasFile(atlasFile, newMapFile);

			routeCallback.onRouteFound(StringTable.infoHeader, StringTable.downloadSuccessRestart, null, null, null);
        }
		catch(Exception ex) {
            // Errors are only logged. onComplete is not called on either path.
            Logger2.logErrorDetail("#mapFileReceived", ex);
   		}
	}

	public boolean accepts(MapFileUrl url) {
		// Without a DeviceInfo instance no URL is accepted, whatever its extension.
		if(DeviceInfo.instance == null)
			return false;
		return ".map".equals(url.getExtension());
	}
	
}
