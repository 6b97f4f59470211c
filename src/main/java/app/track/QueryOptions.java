/*
 * Holds the settings for a track query: format, table layout, extra numbers, an error-speed flag
 * and a limit. Every setter returns this, so calls can be chained.
 */
package app.track;

public class QueryOptions {

  private ExportFormat format;
  private boolean tableOutput;
  private boolean extraNumbers;
  private boolean errorSpeed;
  /**
   * Stays 50 unless setLimit is called.
   */
  private int limit = 50;

  public QueryOptions(boolean tableOutput, ExportFormat outputFormat, boolean extraNumbers) {
    this.tableOutput = tableOutput;
    format = outputFormat;
    this.extraNumbers = extraNumbers;
  }

  public ExportFormat getFormat() {
    return format;
  }

  public int getLimit() {
    return limit;
  }

  public boolean isTableOutput() {
    return tableOutput;
  }

  public boolean isExtraNumbers() {
    return extraNumbers;
  }

  public boolean isErrorSpeed() {
    return errorSpeed;
  }

  public QueryOptions setTableOutput(boolean enabled) {
    tableOutput = enabled;
    return this;
  }

  public QueryOptions setExtraNumbers(boolean enabled) {
    extraNumbers = enabled;
    return this;
  }

  public QueryOptions setErrorSpeed(boolean enabled) {
    errorSpeed = enabled;
    return this;
  }

  public QueryOptions setLimit(int newLimit) {
    limit = newLimit;
    return this;
  }

  /**
   * Defaults to no table, FORMAT_STRING and no extra numbers. errorSpeed stays false and limit
   * stays 50.
   */
  public QueryOptions() {
    this(false, ExportFormat.FORMAT_STRING, false);
  }

}
