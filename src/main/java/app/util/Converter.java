/*
 * Single-method function from an input type to a result type.
 */
package app.util;

public interface Converter<InputType, ResultType> {
    ResultType convert(InputType input);
}
