/*
 * Contract FileRoots uses to check writability and list storage roots.
 */
package javax.microedition.io.file;

import java.io.File;
import java.util.Enumeration;

import app.archive.Typed;

public interface RootRegistry {

	public boolean canWriteTo(File f);

	public Enumeration<Typed> getRoots();
}
