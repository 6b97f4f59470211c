/*
 * Casts its input to DateSource and returns its currentDate; input of any other type fails the
 * cast.
 */
package app.util;

import java.util.Date;

public class DateExtractor<InputType> implements Converter<InputType, Date> {
    @Override
    public Date convert(InputType input) {
        return ((DateSource)input).currentDate();
    }
}
