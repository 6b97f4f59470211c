package app.license2;

import app.plugin.PluginController;
import app.util.ContentKey;
import app.util.ObjectList;
import app.util.TextUtils2;

/**
 * A node of the licence tree: the content id a licence names, its parent and children, the
 * plugins waiting for it, and the cached answer of the last licence check.
 */
public class TreeNode extends ContentKey {
	/** Licensed content (e.g. maps) counts only on nodes with this flag. */
	public static final int CONTENT = 1;
	/** A new licence on this node is announced to the app. */
	public static final int NOTIFY = 2;

	/** Last check: 0 unchecked, 1 unlicensed, 2 licensed. */
	public int counter;
	private final int flags;
	private final TreeNode parent;
	private final ObjectList<TreeNode> children = new ObjectList<TreeNode>();
	private final ObjectList<PluginController> filters = new ObjectList<PluginController>();

	public TreeNode(byte[] contentId, TreeNode parent, int flags) {
		super(contentId);
		this.parent = parent;
		this.flags = flags;
		if (parent != null) {
			// The parent's list is the only link downward, and parent is final, so a node cannot
			// be moved later.
			parent.children.add(this);
		}
	}

	public TreeNode getParent() {
		return parent;
	}

	public ObjectList<TreeNode> getChildren() {
		return children;
	}

	/** The plugins registered on this node, or null when there are none. */
	public PluginController[] getFilters() {
		// Null rather than an empty array, so callers must check for it.
		return filters.isEmpty() ? null : filters.toArray(new PluginController[filters.size()]);
	}

	public void addFilter(PluginController plugin) {
		filters.add(plugin);
	}

	public void clearFilters() {
		filters.clear();
	}

	public void resetCounter() {
		// Back to unchecked, so the next licence check asks again.
		counter = 0;
	}

	public boolean isFlagged() {
		return (flags & CONTENT) != 0;
	}

	public boolean shouldNotify() {
		return (flags & NOTIFY) != 0;
	}

	/** True when key names this node or one below it. */
	public boolean contains(ContentKey key) {
		// Null or empty keys never match any node.
		if (key == null || key.isEmpty()) {
			return false;
		}
		// Prefix test: the key matches when its first bytes.length bytes equal this node's id.
		if (TextUtils2.startsWithBytes(key.bytes, bytes, bytes.length)) {
			return true;
		}
		// Depth-first over the subtree; the first child that matches ends the search.
		for (TreeNode child : children) {
			if (child.contains(key)) {
				return true;
			}
		}
		return false;
	}
}
