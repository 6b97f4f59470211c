/*
 * Three track export formats, each declared with an integer code.
 */
package app.track;

public enum ExportFormat {
  FORMAT_BINARY(1),
  FORMAT_STRING(2),
  FORMAT_GPX(3);

  ExportFormat(int code) {
  }
}
