/*
 * Key for layer lookups: equality and hash use type, name and level, a null string matches only
 * null, and only exact LayerKey instances compare equal.
 */
package app.airspace;

public class LayerKey {
    private String type;
    private String name;
    private int level;

    public LayerKey(String source, String type, String name, int level) {
        this.type = type;
        this.name = name;
        this.level = level;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && LayerKey.class == obj.getClass()) {
            LayerKey key = (LayerKey) obj;
            if (this.level != key.level) {
                return false;
            } else {
                if (this.type != null) {
                    if (!this.type.equals(key.type)) {
                        return false;
                    }
                } else if (key.type != null) {
                    return false;
                }

                if (this.name != null) {
                    return this.name.equals(key.name);
                } else {
                    return key.name == null;
                }
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Hashes the same three fields equals checks, using 0 for null strings, so equal keys
        // always hash alike.
        int result = this.type != null ? this.type.hashCode() : 0;
        result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
        result = 31 * result + this.level;
        return result;
    }
}
