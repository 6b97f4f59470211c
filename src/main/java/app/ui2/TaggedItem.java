package app.ui2;

/**
 * Holds an arbitrary tag object. Subclasses implement {@link #refresh()}.
 */
public abstract class TaggedItem {
	public abstract void refresh();

	private Object tag;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object x) {
		tag = x;
	}
}
