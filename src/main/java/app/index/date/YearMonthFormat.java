/*
 * Buckets a date by year and two-digit month, so a month value of 3 gives the key "<year>-03". The
 * month name from DateUtils is the label.
 */
package app.index.date;

import java.util.Date;

import app.index.NamedValue;
import app.util.DateUtils;

import shared.onyx.lang.StringTable;

/**
 * Group items by year and month.
 */
public class YearMonthFormat extends DateFormat {
   public YearMonthFormat() {
      super(StringTable.error);
   }

   @Override
   protected NamedValue build(Date date) {
      String y = ""+ DateUtils.getYear(date);
      return new NamedValue(y + "-" + pad2(DateUtils.getMonth(date)), DateUtils.getMonthName(date));
   }
}
