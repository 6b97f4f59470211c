/*
 * Describes a named stored item with its path, size, timestamp, properties and raw bytes, filled
 * from a stream by readFrom.
 */
package app.archive;

import java.io.InputStream;

import app.util.PropertyMap2;

public interface Resource {
    public abstract String getName();

    public abstract long getSize();

    public abstract PropertyMap2 getProperties();

    public abstract byte[] getData();

    public abstract String getPath();

    public abstract boolean readFrom(InputStream inputstream);

    public abstract long getTimestamp();
}
