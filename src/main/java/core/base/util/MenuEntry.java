package core.base.util;

import app.util.OptionSpec;
import app.util.PropertyFilter;
import shared.onyx.lang.StringTable;

/**
 * The entries of the actions menu. As a PropertyFilter an entry picks the options whose flag bits
 * carry its bit (SETTINGS is bit 2, which most options set).
 */
public enum MenuEntry implements PropertyFilter {
	EXPORT(false), SETTINGS(false), STATS(true), GRAPH(true), SUMMARY(true), REPORT(true), CHART(true),
	LIST(false), DELETE(false), LAUNCH(false), SHARE(false), HELP(false);

	private final boolean requiresPro;

	MenuEntry(boolean requiresPro) {
		this.requiresPro = requiresPro;
	}

	/** Read at call time, as the texts change with the language. */
	public String getName() {
		switch (this) {
			case EXPORT: return StringTable.products;
			case SETTINGS: return StringTable.settings;
			case STATS: return StringTable.statistics;
			default: return name();
		}
	}

	public boolean isRequiresPro() {
		return requiresPro;
	}

	public boolean accept(OptionSpec option) {
		return option != null && (option.modifiers & (1 << ordinal())) != 0;
	}
}
