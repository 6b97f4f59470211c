/*
 * Describes an integer option as a bounded range with a step. It lists the values as suffixed
 * choice strings, offers a scale editor, checks typed numbers against the bounds, and maps a value
 * back to its step index. Choices are built on first request and cached.
 */
package app.util;

import app.ui.form.ScaleRange;
import shared.onyx.lang.StringTable;

public class IntRange extends OptionSet {
	private int min;
	private int max;
	private int step;
	private boolean allowZero;
	private String[] values;

	private String[] buildValues() {
		int range = max - min;
		if (step == 0) {
			return new String[0];
		}

		// Example: min 0, max 100, step 10 gives 11 values from 0 to 100; more than 250 values or
		// an empty range gives no choices.
		int n = range / step + 1;

		if (n > 250 || range == 0) {
			return new String[0];
		}

		int cur = min;
		String[] buf = new String[n];

		for (int i = 0; i < n; i++) {
			// Each choice is the number followed by spacedSuffix, which formatIndex strips off
			// again.
			buf[i] = cur + spacedSuffix;
			cur += step;
		}

		return buf;
	}

	public static IntRange create(int min, int max, int step) {
		return new IntRange(min, max, step, false/* include zero */);
	}

	public IntRange() {
		min = 0;
		max = 0;
		step = 10;
	}

	public IntRange(int min, int max, int step, boolean includeZero) {
		this.min = min;
		this.max = max;
		this.step = step;
		allowZero = includeZero;
	}

	@Override
	public String[] getChoices() {
		if (values == null) {
			values = buildValues();
		}
		return values;
	}

	@Override
	public ScaleRange getEditorFactory() {
		// No editor is offered for a zero step or for an empty or inverted range.
		if (step == 0 || max <= min) {
			return null;
		}

		return new ScaleRange(min, max, step, suffix);
	}

	@Override
	public String formatIndex(int index) {
		if (hasChoices()) {
			if (index >= 0 && index < getChoices().length) {
				String value = getChoices()[index];
				if (value.endsWith(spacedSuffix)) {
					return value
							.substring(0, value.length() - spacedSuffix.length());
				}
			}
		}
		return super.formatIndex(index);
	}

	@Override
	public boolean isValid(String text) {
		try {
			int value = Integer.parseInt(text);

			// Bounds are checked only when min is below max, so otherwise any integer passes; with
			// allowZero, 0 passes even outside the bounds.
			if (min < max) {
				if (allowZero && value == 0) {
					// zero is always accepted
				} else if (value < min) {
					reportError(TextUtils2.substitute(
							StringTable.invalidValueGreater,
							new String[] { text, min + "" }));
					return false;
				} else if (value > max) {
					reportError(TextUtils2.substitute(
							StringTable.invalidValueLess, new String[] { text,
									max + "" }));
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			reportError(TextUtils2.substitute(
					StringTable.invalidValueGeneric, new String[] { text,
							e.getMessage() }));
		}
		return false;
	}

	@Override
	public int parseChoice(String choice) {
		if (TextUtils2.isNullOrEmpty(choice)) {
			return 0;
		}

		if (step == 0) {
			return 0;
		}

		try {
			int value = Integer.valueOf(choice).intValue();
			// Example: value 35, min 0, step 10 gives 3.5, which MathUtil rounds; negative indices
			// become 0, but nothing limits the upper end.
			double index = (value - min) / (double) step;
			int indx = MathUtil.roundToInt(index);
			if (indx < 0) {
				indx = 0;
			}

			return indx;
		} catch (Exception e) {
			Logger2.errorLine("Value could not be converted to Integer '"
					+ choice + "'!");
		}
		return 0;
	}
}
