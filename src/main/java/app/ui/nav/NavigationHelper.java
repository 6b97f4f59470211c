package app.ui.nav;

import app.menu2.ItemListener;
import app.platform.AppInitializer;
import app.util.Logger2;

public class NavigationHelper {

    static ItemListener target;
    static Integer index;

    public static boolean handleLink(String href) {
        // Returns true even when no target has been set.
        if ("OVERVIEW".equalsIgnoreCase(href)) {
            if (target != null) {
                target.onEvent(index);
            }
            return true;
        }
        if (href.startsWith("http://") || href.startsWith("tel:")) {
            try {
                AppInitializer.getSettings().getMidlet().openUrl(href);
                return true;
            } catch (Exception e) {
                Logger2.logErrorDetail("Starting Url " + href, e);
                return false;
            }
        }
        return false;
    }

    public static void setOverview(ItemListener target, Integer index) {
        NavigationHelper.target = target;
        NavigationHelper.index = index;
    }
}
