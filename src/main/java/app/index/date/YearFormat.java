/*
 * Buckets a date by its year alone: the year string is the key, and the label is
 * StringTable.searchingGpsApprox, a space and the year.
 */
package app.index.date;

import java.util.Date;

import app.index.NamedValue;
import app.util.DateUtils;

import shared.onyx.lang.StringTable;

/**
 * Group items by year only.
 */
public class YearFormat extends DateFormat {
   public YearFormat() {
      super(StringTable.infoHeader);
   }

   @Override
   protected NamedValue build(Date date) {
      String y = ""+ DateUtils.getYear(date);
      return new NamedValue(y, StringTable.searchingGpsApprox + " " + y);
   }
}
