/*
 * Maps between step indexes and values on a range with a unit. With min 10, max 100, step 5 and
 * unit "m", there are 18 steps, index 3 is value 25 and formats as "25 m", and a null or empty
 * unit drops the suffix.
 */
package app.ui.form;

import app.util.TextUtils2;

public class ScaleRange {

    private int min;
    private int max;
    private int step;
    private String unit;

    public ScaleRange(int min, int max, int step, String unit) {
        this.min = min;
        this.max = max;
        this.step = step;
        this.unit = unit;
    }

    public String formatIndex(int index) {
        return this.formatValue(this.indexToValue(index));
    }

    public String formatValue(int value) {
        return value + this.getUnitSuffix();
    }

    public int getSteps() {
        // Integer division, and a step of 0 throws ArithmeticException here and in valueToIndex.
        return (this.max - this.min) / this.step;
    }

    public String getUnitSuffix() {
        return TextUtils2.isNullOrEmpty(this.unit) ? "" : " " + this.unit;
    }

    public int indexToValue(int index) {
        return this.min + index * this.step;
    }

    public int valueToIndex(int value) {
        // Truncates toward zero, so 27 maps to index 3 and 7 maps to 0, not -1.
        return (value - this.min) / this.step;
    }
}
