/*
 * Lazily created single factory for QueryOptions whose defaults switch on error speed and take the
 * limit from a screen setting.
 */
package app.track;

import app.platform.AppInitializer;

public class QueryOptionsFactory {

  private static QueryOptionsFactory instance;

  public static QueryOptionsFactory getInstance() {
    if (instance == null) {
      instance = new QueryOptionsFactory();
    }
    return instance;
  }

  public QueryOptions createDefault() {
    QueryOptions answer = new QueryOptions(false, ExportFormat.FORMAT_STRING, false);
    answer.setErrorSpeed(true);
    try {
      // Any exception from reading or parsing the "trk.error_speed" setting is swallowed, so the
      // limit stays at 50.
      answer.setLimit(Integer.parseInt(AppInitializer.getSettings().getScreen().getString("trk.error_speed")));
    } catch (Exception e) { }
    return answer;
  }

  public QueryOptions create(boolean tableOutput, boolean extraNumbers) {
    QueryOptions answer = createDefault();
    answer.setTableOutput(tableOutput);
    answer.setExtraNumbers(extraNumbers);
    return answer;
  }

}
