package app.license2;

import app.crypto.CryptoUtil;
import app.license.LicenseInfo;

/**
 * The licence tree and the calls that answer for it (LicenseManager). The node ids are built
 * from the node names (CryptoUtil.paddedStringKey) as placeholders: no product's real id is in
 * the code, so only a licence issued for such an id matches.
 */
public interface NodeCodec {
	/** Flags of the map products' nodes. */
	int MAP = TreeNode.CONTENT | TreeNode.NOTIFY;

	/**
	 * Interface fields are static and final, so each node is made once when NodeCodec is first
	 * used. A child adds itself to its parent, so this order builds the tree.
	 */
	TreeNode primaryRoot = node("primaryRoot", null, TreeNode.NOTIFY);
	TreeNode backupRoot = node("backupRoot", null, TreeNode.NOTIFY);
	TreeNode linkRoot = node("linkRoot", null, TreeNode.NOTIFY);
	/**
	 * Flags 0: this node neither counts as content nor is announced.
	 */
	TreeNode altRoot = node("altRoot", null, 0);
	/**
	 * Parent and children all carry MAP, so contains on the root also finds a licence for any
	 * child.
	 */
	TreeNode deviceRoot = node("deviceRoot", null, MAP);
	TreeNode deviceRootA = node("deviceRootA", deviceRoot, MAP);
	TreeNode deviceRootB = node("deviceRootB", deviceRoot, MAP);
	TreeNode deviceRootC = node("deviceRootC", deviceRoot, MAP);
	TreeNode deviceRootD = node("deviceRootD", deviceRoot, MAP);
	TreeNode deviceRootE = node("deviceRootE", deviceRoot, MAP);
	TreeNode sessionRoot = node("sessionRoot", null, MAP);
	TreeNode sessionRootA = node("sessionRootA", sessionRoot, MAP);
	TreeNode sessionRootB = node("sessionRootB", sessionRoot, MAP);
	TreeNode sessionRootC = node("sessionRootC", sessionRoot, MAP);
	TreeNode sessionRootD = node("sessionRootD", sessionRoot, MAP);
	TreeNode sessionRootE = node("sessionRootE", sessionRoot, MAP);
	TreeNode groupRoot = node("groupRoot", null, MAP);
	TreeNode groupLeaf = node("groupLeaf", groupRoot, MAP);
	TreeNode groupLeafB = node("groupLeafB", groupRoot, MAP);
	/**
	 * Both nodes of this chain have flags 0.
	 */
	TreeNode chainedRoot = node("chainedRoot", null, 0);
	TreeNode chainedTail = node("chainedTail", chainedRoot, 0);
	TreeNode utilityRoot = node("utilityRoot", null, MAP);
	TreeNode transportRoot = node("transportRoot", null, MAP);
	TreeNode storageRoot = node("storageRoot", null, MAP);

	static TreeNode node(String name, TreeNode parent, int flags) {
		// The id comes from the name, so renaming a node here changes which licences match it.
		return new TreeNode(CryptoUtil.paddedStringKey(name), parent, flags);
	}

	/** The stored licences whose id starts with prefix (all for null); null or empty when none. */
	LicenseInfo[] decode(byte[] prefix);

	/** The node whose id starts with contentId, or null. */
	TreeNode resolve(byte[] contentId);

	/** Checks and stores a licence; returns its message, or null when it is not valid. */
	String encrypt(byte[] data, Token title) throws Exception;

	/** True when the main licence is present. */
	boolean isReady();

	/** Asks the user for a licence key. */
	void reset();

	/** Offers the products of a node. */
	void setDefault(TreeNode node);

	/** Asks whether to get a licence for node, with the question text. */
	void register(String question, TreeNode node);
}
