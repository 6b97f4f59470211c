/*
 * Static front that sends writability checks and root listing to a replaceable RootRegistry. It
 * starts as DefaultRootRegistry, and setRegistry, which rejects null, affects every later call.
 */
package javax.microedition.io.file;

import java.io.File;
import java.util.Enumeration;

import app.archive.Typed;

public class FileRoots {
	
	private static RootRegistry registry = new DefaultRootRegistry();
	
	public static boolean isWritable(File path) {
		return registry.canWriteTo(path);		
	}
	
	public static Enumeration<Typed> getRoots() {
		return registry.getRoots();
	}
	
	public static void setRegistry(RootRegistry r) {
		if (r == null)
			throw new NullPointerException("Registry must not be null!");
		
		registry = r;
	}
	
	
}
