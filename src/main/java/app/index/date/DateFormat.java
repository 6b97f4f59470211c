/*
 * Turns a Date into the NamedValue of its bucket, and each subclass chooses the key and the
 * display label in build. Three shared instances exist, and fromLabel finds one by its label.
 */
package app.index.date;

import java.util.Date;

import app.index.NamedValue;
import app.util.Converter;
import app.util.ObjectUtils;

/**
 * Config indicator to create index buckets based on a date. Typical format classes
 * affect whole years, months and weeks.
 */
public abstract class DateFormat implements Converter<Date, NamedValue> {
   public static final DateFormat YEAR = new YearFormat();
   public static final DateFormat YEAR_MONTH = new YearMonthFormat();
   public static final DateFormat YEAR_DAY = new DayFormat();

   private String label;

   protected DateFormat(String label) {
      this.label = label;
   }

   /**
    * Zero-pads to two digits: 7 gives "07" and 12 gives "12".
    */
   protected static String pad2(int value) {
      return value < 10 ? "0" + value : "" + value;
   }

   public static DateFormat[] values() {
      return new DateFormat[] {
            YEAR,
            YEAR_MONTH,
            YEAR_DAY
      };
   }

   /**
    * Returns the first of YEAR, YEAR_MONTH and YEAR_DAY whose label equals the given label, and
    * otherwise returns backup.
    */
   public static DateFormat fromLabel(String label, DateFormat backup) {
      for (DateFormat date : values()) {
         if (ObjectUtils.equal(date.label, label)) {
            return date;
         }
      }
      return backup;
   }

   @Override
   public NamedValue convert(Date date) {
      return build(date);
   }

   protected abstract NamedValue build(Date date);

   public String label() {
      return label;
   }

   @Override
   public String toString() {
      return label;
   }
}
