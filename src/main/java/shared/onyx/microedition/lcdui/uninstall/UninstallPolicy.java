package shared.onyx.microedition.lcdui.uninstall;

/**
 * Where a record store is kept: in the app's own storage, removed on uninstall, or kept outside it
 * through an uninstall, plainly or encrypted.
 */
public enum UninstallPolicy {
	DEFAULT,
	/**
	 * Renaming a constant changes the text that name() gives and valueOf accepts.
	 */
	KEEP_DURING_UNINTSTALL,
	KEEP_DURING_UNINTSTALL_ENCRYPTED
}
