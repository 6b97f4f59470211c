package app.util;

/**
 * Thread ids beside those of ElementId.
 */
public final class WorkerThread {
	/** A thread of its own for setting up views. */
	public static final ElementId INIT_THREAD = new ElementId(1112);
}
