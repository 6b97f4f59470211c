/*
 * Buckets a date by year and zero-padded week of year: week 5 gives the key "<year>-05" and a
 * label made of StringTable.searchGpsFailed, a space and "05".
 */
package app.index.date;

import java.util.Date;

import app.index.NamedValue;
import app.util.DateUtils;

import shared.onyx.lang.StringTable;

/**
 * Group items by year and week of year.
 */
public class DayFormat extends DateFormat {
   public DayFormat() {
      super(StringTable.selectionLabel);
   }

   @Override
   protected NamedValue build(Date date) {
      String y = ""+ DateUtils.getYear(date);
      String w = pad2(DateUtils.getWeekOfYear(date));
      return new NamedValue(y + "-" + w, StringTable.searchGpsFailed + " " + w);
   }
}
