/*
 * Wraps a converter so that further steps chain fluently; each andThen returns a new wrapper and
 * leaves this one unchanged.
 */
package app.util;

public class ComposedFunction<T1, T2> implements Converter<T1, T2> {

    private Converter<T1, T2> inner;

    public ComposedFunction(Converter<T1, T2> inner) {
        this.inner = inner;
    }

    @Override
    public T2 convert(T1 input) {
        return inner.convert(input);
    }

    public <T3> ComposedFunction<T1, T3> andThen(Converter<T2, T3> next) {
        return new ComposedFunction<>(new ComposedConverter<>(inner, next));
    }
}
