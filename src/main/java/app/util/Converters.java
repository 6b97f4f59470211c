/*
 * Entry point that wraps a converter in ComposedFunction so an andThen chain can start.
 */
package app.util;

public final class Converters {
    public static <T1, T2> ComposedFunction<T1, T2> of(Converter<T1, T2> converter){
        return new ComposedFunction<>(converter);
    }
}
