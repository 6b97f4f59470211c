package app.menu3;

import app.menu2.MenuList;
import app.menu2.ItemDef;

/**
 * Base type for this package's menu entries: an entry of a MenuList with no item of its own.
 */
abstract class MenuBase extends MenuList.ListEntry {
	MenuBase() {
		super((ItemDef) null);
	}
}
