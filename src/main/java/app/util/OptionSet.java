/*
 * Base for value sets that list choices and validate input; subclasses supply getChoices and
 * isValid, and an optional suffix is matched when parsing.
 */
package app.util;

import app.ui.form.ScaleRange;

public abstract class OptionSet {

  protected String spacedSuffix = "";
  protected String suffix = "";

  public abstract String[] getChoices();

  public abstract boolean isValid(String value);

  protected void reportError(String message) {

  }

  public boolean hasChoices() {
    return getChoices() != null && getChoices().length > 0;
  }

  public String formatIndex(int index) {
    return "" + index;
  }

  public OptionSet withSuffix(String aSuffix) {
    suffix = aSuffix;
    spacedSuffix = " " + suffix;
    return this;
  }

  /**
   * With suffix "px", "12" becomes "12 px" before matching choices case-insensitively; with no
   * match it parses the raw text as an int, and otherwise returns 0.
   */
  public int parseChoice(String choice) {
    String suffixed = choice.endsWith(spacedSuffix) ? choice : choice + spacedSuffix;
    String choices[] = getChoices();
    for (int c = 0; c < choices.length; c++) {
      if (suffixed.equalsIgnoreCase(choices[c]))
        return c;
    }
    try {
      return Integer.parseInt(choice);
    } catch (Exception e) {
      return 0;
    }
  }

public ScaleRange getEditorFactory() {
    return null;
  
}

}
