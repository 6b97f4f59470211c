/*
 * Persists a single setting under its name and loads all stored settings into a PropertyMap2.
 */
package app.settings;

import app.util.PropertyMap2;

public interface PropertyStorage {
    public void write(PropertyMap2 material3, String key, PropertyKey value);
    public void load(PropertyMap2 material3);
}
