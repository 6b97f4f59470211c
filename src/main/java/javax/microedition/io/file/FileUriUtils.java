package javax.microedition.io.file;

public class FileUriUtils {

	private static String stripFileScheme(String url) {
		
		if (url.startsWith("file:/")) {
			url = (url.startsWith("file:///")) ? url.substring(8)
					: ((url.startsWith("file://")) ? url.substring(7) : url.substring(6));
		} 
		return url;
	}

	public static String toAbsolutePath(String uri) {

		String path = stripFileScheme(uri);
		
		//
		// strip the "file:" scheme and prefix "/" unless the path
		// has a drive letter or starts with '.' or '/'
		//
		// C:\data\help
		// ./resources/definitions.xml
		//
		
		if(path.length() > 1 &&
			path.charAt(1) != ':' &&
			path.charAt(0) != '.' && 
			path.charAt(0) != '/') {
			
			path = "/"+path;
		}
		return path;
	}

}
