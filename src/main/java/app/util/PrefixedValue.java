/*
 * Computes the inner provider's value on each call and appends the fixed suffix, so "abc" with
 * suffix "_x" gives "abc_x".
 */
package app.util;

public class PrefixedValue implements ValueProvider<String> {

    private ValueProvider<String> inner;

    private String suffix;

    public PrefixedValue(ValueProvider<String> inner, String suffix) {
        this.inner = inner;
        this.suffix = suffix;
    }

    @Override
    public String getValue() {
        return inner.getValue() + suffix;
    }
}
