package app.index.date;

import java.util.Date;

import app.index.Index;
import app.util.Converter;
import app.util.Converters;

/**
 * Index items based on a date field. The date value can be further refined to a {@link DateFormat}.
 */
public class DateIndex<T> extends Index<T> {
   public DateIndex(DateFormat format, Converter<T, Date> key) {
      // Maps each item to its Date, then to a NamedValue bucket through the given format.
      super(Converters.of(key).andThen(format));
   }
}
