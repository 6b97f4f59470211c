package app.resource;

import java.io.InputStream;

/**
 * Implementation of ResourceSource that resolves to classloader resources.
 */
public class ClassLoaderResourceSource implements ResourceSource
{
    public ClassLoaderResourceSource()
    {
    }

    @Override
    public InputStream openRaw(String resourceName)
    {
        return openStream(resourceName);
    }

    @Override
    public InputStream openStream(String resourceName)
    {
        // A name shorter than six characters throws StringIndexOutOfBoundsException.
        return ClassLoaderResourceSource.class.getClassLoader().getResourceAsStream(resourceName.substring(6));
    }

    @Override
    public InputStream openDrawable(String resName, boolean useDefaultDpi) {
    	return openStream(resName);
    }

    @Override
    public byte[] getBytes(String resourceName, String extension) {
        return new byte[0];
    }

    @Override
    public int getDensity() {
        return 32;
    }
}
