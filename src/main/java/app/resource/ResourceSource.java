/*
 * Declares what a resource provider supplies: byte reads, raw, named and drawable streams, and a
 * density value.
 */
package app.resource;

import java.io.InputStream;

public interface ResourceSource
{
    public byte[] getBytes(String resourceName, String extension);
    public InputStream openRaw(String resourceName);
    public InputStream openStream(String resourceName);
    public int getDensity();
    public InputStream openDrawable(String resName, boolean useDefaultDpi);
}
