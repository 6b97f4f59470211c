/*
 * Stand-in for the map engine's bundled render themes (default, hiking, biking), whose style files
 * are not in this project: each draws with a theme of the vtm-themes library (biking with BIKER,
 * the others with DEFAULT).
 */
package engine.theme;

import java.io.InputStream;

import org.oscim.theme.IRenderTheme;
import org.oscim.theme.ThemeFile;
import org.oscim.theme.VtmThemes;
import org.oscim.theme.XmlRenderThemeMenuCallback;
import org.oscim.theme.XmlThemeResourceProvider;

public enum MapThemes implements ThemeFile {
    DEFAULT(VtmThemes.DEFAULT), HIKING(VtmThemes.DEFAULT), BIKING(VtmThemes.BIKER);

    private final VtmThemes theme;

    MapThemes(VtmThemes theme) {
        this.theme = theme;
    }

    @Override public XmlRenderThemeMenuCallback getMenuCallback() { return theme.getMenuCallback(); }
    @Override public String getRelativePathPrefix() { return theme.getRelativePathPrefix(); }
    @Override public InputStream getRenderThemeAsStream() throws IRenderTheme.ThemeException { return theme.getRenderThemeAsStream(); }
    @Override public XmlThemeResourceProvider getResourceProvider() { return theme.getResourceProvider(); }
    @Override public boolean isMapsforgeTheme() { return theme.isMapsforgeTheme(); }
    @Override public void setMapsforgeTheme(boolean b) { theme.setMapsforgeTheme(b); }
    @Override public void setMenuCallback(XmlRenderThemeMenuCallback c) { theme.setMenuCallback(c); }
    @Override public void setResourceProvider(XmlThemeResourceProvider p) { theme.setResourceProvider(p); }
}
