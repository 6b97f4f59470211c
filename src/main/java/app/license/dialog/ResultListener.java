/*
 * Receives the outcome of a purchase dialog as an action code and an optional data map.
 */
package app.license.dialog;

public interface ResultListener {
    public void onResult(int action, app.util.PropertyMap2 data);
}
