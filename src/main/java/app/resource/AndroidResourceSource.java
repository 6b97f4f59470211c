/*
 * Resolves app resources on Android by trying classpath folders under /res in a fixed order and,
 * for streams, a plain file path last. Drawable lookups pick a density folder from
 * PlatformHost.instance.densityTier, then fall back to the plain drawable folder and then to raw.
 * Stream lookups that find nothing return null rather than throwing.
 */
package app.resource;

import app.archive.FileOperation;
import app.ui.PlatformHost;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Implementation of ResourceSource for the Android platform.
 */
public class AndroidResourceSource implements ResourceSource
{
    public AndroidResourceSource()
    {
    }

    @Override
    public byte[] getBytes(String resourceName, String extension)
    {
        byte[] bytes = FileOperation.readAllBytes("res://" + resourceName + "_" + extension);

        return bytes;
    }

    @Override
    public InputStream openRaw(String resourceName)
    {
        return AndroidResourceSource.class.getResourceAsStream("/res/raw/" + resourceName);
    }

    @Override
    public InputStream openStream(String resourceNameParam)
    {
        String resourceName;

        if (resourceNameParam.toLowerCase().startsWith("res://"))
        {
            resourceName = resourceNameParam.substring(6);
        }
        else
        {
            resourceName = resourceNameParam;
        }

        InputStream is = AndroidResourceSource.class.getResourceAsStream("/res/raw/" + resourceName);

        if (is == null)
        {
            is = AndroidResourceSource.class.getResourceAsStream("/res/drawable/" + resourceName);
        }

        if (is == null)
        {
            // The file fallback uses the original argument, prefix included; if it fails, the
            // stack trace is printed and null is returned.
            try
            {
                is = new FileInputStream(resourceNameParam);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        return is;
    }

    @Override
    public int getDensity()
    {
        PlatformHost helper = PlatformHost.instance;
        // Tiers 3 to 6 map to 52, 76, 110 and 130, and any other tier, including 1 and 2, gives
        // 34. PlatformHost.instance must be set.
        int density = 34;

        switch (helper.densityTier) {
            case 3:
                density = 52;
                break;
            case 4:
                density = 76;
                break;
            case 5:
                density = 110;
                break;
            case 6:
                density = 130;
                break;
        }

        return density;
    }

    @Override
    public InputStream openDrawable(String resName, boolean useDefaultDpi)
    {
        InputStream is = null;

        PlatformHost helper = PlatformHost.instance;
        int dpi;

        // the default density reads from the plain drawable folder
        if (useDefaultDpi) {
            // Tier 2 is the plain drawable folder, so useDefaultDpi ignores the host's tier.
            dpi = 2;
        } else {
            dpi = helper.densityTier;
        }

        // Names are lower-cased before every lookup. A tier outside 1 to 6 matches no case and
        // leaves is null for the fallbacks below.
        switch (dpi) {
            case 1:
                resName = resName.toLowerCase();
                is = AndroidResourceSource.class.getResourceAsStream("/res/drawable-ldpi-v4/" + resName);
                break;
            case 2:
                resName = resName.toLowerCase();
                is = AndroidResourceSource.class.getResourceAsStream("/res/drawable/" + resName);
                break;
            case 3:
                resName = resName.toLowerCase();
                is = AndroidResourceSource.class.getResourceAsStream("/res/drawable-mdpi-v4/" + resName);
                break;
            case 4:
                resName = resName.toLowerCase();
                is = AndroidResourceSource.class.getResourceAsStream("/res/drawable-hdpi-v4/" + resName);
                break;
            case 5:
                resName = resName.toLowerCase();
                is = AndroidResourceSource.class.getResourceAsStream("/res/drawable-xhdpi-v4/" + resName);
                break;
            // Tier 6 shares the xhdpi folder with tier 5.
            case 6:
                resName = resName.toLowerCase();
                is = AndroidResourceSource.class.getResourceAsStream("/res/drawable-xhdpi-v4/" + resName);
                break;
        }

        // Falls back to the plain drawable folder, then raw; for example, tier 4 with no hdpi copy
        // reads /res/drawable/ before /res/raw/.
        if (is == null) {
            resName = resName.toLowerCase();
            is = AndroidResourceSource.class.getResourceAsStream("/res/drawable/" + resName);

            if (is == null) {
                resName = resName.toLowerCase();
                is = AndroidResourceSource.class.getResourceAsStream("/res/raw/" + resName);
            }
        }

        return is;
    }
}
