package app.util;

/**
 * A task that may refuse to be queued on some threads.
 */
public interface ThreadAware {
	boolean acceptsThread(ElementId threadType);
}
