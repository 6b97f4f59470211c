package app.archive;

import app.util.ObjectList;
import app.util.PropertyMap;
import app.util.PropertyMap2;

/**
 * Represents an online map entry from configurable properties.
 */
public class OnlineMap {
    /**
     * Holds the onlinemapN property block that the getters read their values from.
     */
    private PropertyMap entry;

    public OnlineMap(PropertyMap entry) {
        this.entry = entry;
    }

    /**
     * Parses all onlinemap entries from global properties.
     * Reads onlinemap0, onlinemap1, etc. until a gap is found.
     */
    public static ObjectList<OnlineMap> parseOnlineMaps(PropertyMap2 props) {
        ObjectList<OnlineMap> result = new ObjectList<>();
        for (int i = 0; i < 999; i++) {
            PropertyMap onlineProperties = props.getText("onlinemap" + i);
            if (onlineProperties == null) {
                break;
            }
            result.add(new OnlineMap(onlineProperties));
        }
        return result;
    }

    public String getUrl() {
        return entry.getString("url");
    }

    public boolean isUpdateOnly() {
        return entry.getBoolean("updateonly");
    }

    @Override
    public String toString() {
        // Yields "url@true" or "url@false", mainly for logging.
        return getUrl() + "@" + isUpdateOnly();
    }
}
