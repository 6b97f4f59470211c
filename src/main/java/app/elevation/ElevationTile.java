/*
 * Holds one elevation tile's column, row, lookup key and loaded bytes; equality and hashing use
 * the key alone.
 */
package app.elevation;

public class ElevationTile {

    public int column;
    public int row;
    public String key;
    public byte[] data;

    public ElevationTile(int column, int row, String key) {
        this.column = column;
        this.row = row;
        this.key = key;
    }

    /**
     * Tiles with equal keys match, so the loader's contains check treats two tiles with the same
     * key as one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ElevationTile)
            return key.equals(((ElevationTile) obj).key);
        else
            return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "#ElevationTile " + key + " " + data;
    }
}
