/*
 * RootRegistry built only on java.io.File: writability is File.canWrite, and each File.listRoots
 * entry becomes a Typed of unknown type whose path is its absolute path plus a slash.
 */
package javax.microedition.io.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import app.archive.StorageType;
import app.archive.Typed;
import app.log2.Log2;

public class DefaultRootRegistry implements RootRegistry {

	@Override
	public boolean canWriteTo(File path) {
		return path.canWrite();
	}

	@Override
	public Enumeration<Typed> getRoots() {
		File[] roots = File.listRoots();
		ArrayList<Typed> v = new ArrayList<Typed>();

		// listRoots can return null, which yields an empty enumeration.
		if (roots != null) {
			for (final File r : roots) {
				try {
					v.add(new Typed() {

						public String getPath() {
							return r.getAbsolutePath() + "/";
						}

						@Override
						public String toString() {
							return getPath();
						}

						@Override
						public StorageType getType() {
							return StorageType.TYPE_UNKNOWN;
						}

					});
				} catch (Exception ex) {
					Log2.printError("Processing root '" + r + "' failed!", ex);
				}
			}
		}
		return Collections.enumeration(v);
	}

}
