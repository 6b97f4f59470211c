/*
 * Copies a received .apemap or .info file into a subfolder named after the file's stem. The
 * subfolder goes under the 512x512 net maps folder when the file's MapInfo marks it as a net map,
 * and under the plain maps folder otherwise. The copied map is then opened unless the URL prevents
 * it.
 */
package fendelor.apps.navBrowser;

import java.io.InputStream;
import java.io.OutputStream;

import app.archive.FileOperation;
import app.util.Logger2;
import app.util.Receiver;
import shared.onyx.web.MapFileUrl;
import fendelor.apps.common.AppContext;
import app.map4.MapInfo;

/*
 * handle net maps: copy received .apemap files into the net map folder or the maps folder
 */
public class NetMapFileHandler implements UrlHandler {

	public NetMapFileHandler() {
	}
	
	private String getTargetFolder(MapFileUrl url) {
		if(isNetFolder(url))
			return AppContext.getApp().resolveName("net/512x512/maps");
		else {
			return AppContext.getApp().resolveName("maps");
		}
	}

	/**
	 * Reads the source file's header into MapInfo. Any failure is logged and counts as "not net",
	 * so the file falls back to the maps folder.
	 */
	private boolean isNetFolder(MapFileUrl url) {
		try {
			final String src = url.getOriginalUrl(); 
			final MapInfo info = new MapInfo();
			new FileOperation(src) {
	            protected void process(InputStream in, OutputStream out, Object param) {
	            	info.readFrom(in, src);
	            }
	        }.execute();
	        return info.isNetFolder();
		}
		catch(Exception ex) {
			Logger2.logErrorDetail("isNetFolder " + url, ex);
	   		return false;
		}
	}

	public void handle(UrlForwarder forwarder, MapFileUrl url, Receiver<String> onComplete) {
		String src = url.getOriginalUrl();
		// A URL without a source path is ignored, and nothing is logged.
		if(src == null) return;
		try {
			// For a source named "alps.apemap" the result is <target>/alps/alps.apemap.
			String folderName = FileOperation.stemName(src);
			String netDstFolder = FileOperation.joinPath(getTargetFolder(url), folderName); 
			FileOperation.mkdirs(netDstFolder);
			String netMapResult = FileOperation.joinPath(netDstFolder, FileOperation.baseName(src));
			FileOperation.copyFile(src, netMapResult);
			// Maps are opened only after a copy that did not throw.
			if(!url.isPreventOpenMap())
				openMap(netMapResult);
		}
		catch(Exception ex) {
            // Failures are only logged, and onComplete is not called.
            Logger2.logErrorDetail("#omapFile received '" + url + "'!", ex);
   		}
	}

	public boolean accepts(MapFileUrl url) {
		// Only file-scheme URLs naming map info files (.apemap, .info), case-sensitive.
		return url.getScheme().equals("file") && (url.getFileName().endsWith(".apemap") || url.getFileName().endsWith(".info"));
	}
	
	protected void openMap(String netMapResult) {
		// Opens the copied map with a null first argument.
		MapLoader.openMap(null, netMapResult);
	}
	
}
