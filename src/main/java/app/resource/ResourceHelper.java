/*
 * Static front for resource access: each call forwards to the current ResourceSource, which starts
 * as a ClassLoaderResourceSource and can be replaced through setSource.
 */
package app.resource;

import java.io.InputStream;

public class ResourceHelper
{
    private static ResourceSource resourceHelper = new ClassLoaderResourceSource();

    public static int getDensity() {
        return resourceHelper.getDensity();
    }

    public static InputStream openRaw(String resourceName)
    {
        return resourceHelper.openRaw(resourceName);
    }

    public static byte[] getBytes(String resourceName, String extension)
    {
        return resourceHelper.getBytes(resourceName, extension);
    }

    public static InputStream openStream(String resourceName)
    {
        return resourceHelper.openStream(resourceName);
    }

    public static InputStream openDrawable(String resName, boolean useDefaultDpi)
    {
    	return resourceHelper.openDrawable(resName, useDefaultDpi);
    }

    public static void setSource(ResourceSource resourceHelperParam)
    {
        if (resourceHelperParam == null)
        {
            // Rejecting null here means the field, set only here and at startup, is never null
            // when the forwarding methods use it.
            throw new NullPointerException("resourceHelper must not be null!");
        }

        resourceHelper = resourceHelperParam;
    }
}
