package app.ui2;

/**
 * Holds an arbitrary tag object. Subclasses implement {@link #onClose()}.
 */
public abstract class TaggedItem {
	public abstract void onClose();

	private Object tag;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object x) {
		tag = x;
	}
}
