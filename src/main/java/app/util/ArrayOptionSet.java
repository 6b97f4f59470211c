/*
 * Accepts a value that matches a choice ignoring case, or a numeric index; a null choice list
 * accepts anything.
 */
package app.util;

import shared.onyx.lang.StringTable;

public class ArrayOptionSet extends OptionSet {
  private String[] choices;

  public String[] getChoices() {
    return choices;
  }

  public boolean isValid(String value) {
    String choices[] = getChoices();
    if (choices == null)
      return true;
    for (int c = 0; c < choices.length; c++) {
      if (value.equalsIgnoreCase(choices[c]))
        return true;
    }
    // Numbers count as indexes 0 to length-1; an out-of-range number returns false without calling
    // reportError.
    try {
      int ival = Integer.parseInt(value);
      return (ival >= 0 && ival < choices.length);
    } catch (Exception e) {
    }
    reportError(TextUtils2.substitute(StringTable.invalidValueQuote,new String[]{value}));
    return false;
  }

  public ArrayOptionSet(String[] arrayChoices) {
    this.choices = arrayChoices;
  }
}
