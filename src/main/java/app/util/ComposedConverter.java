/*
 * Chains two converters: convert passes the argument through first, then feeds that T2 result into
 * second and returns its T3 output.
 */
package app.util;

public class ComposedConverter<T1, T2, T3> implements Converter<T1, T3> {

    private Converter<T1, T2> first;
    private Converter<T2, T3> second;

    public ComposedConverter(Converter<T1, T2> first, Converter<T2, T3> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public T3 convert(T1 arg) {

        T2 output1 = first.convert(arg);
        T3 output2 = second.convert(output1);
        return output2;
    }
}
