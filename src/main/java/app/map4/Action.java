/*
 * A single command object whose work runs when execute() is called.
 */
package app.map4;

public interface Action {
  void execute();
}
