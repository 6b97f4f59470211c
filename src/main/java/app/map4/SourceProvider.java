/*
 * Supplies an array of Session objects through getSources().
 */
package app.map4;

import app.util.Session;

public interface SourceProvider {
  Session[] getSources();
}
