/*
 * Turns a level-limit spec into a map from level keys to integer limits and answers per-level
 * lookups. A bare number becomes a fallback for every level, while key=value lists have their '<n'
 * and '>n' range keys expanded into single levels up to maxLevel.
 */
package app.airspace;

import app.util.PropertyMap;
import java.util.Iterator;

public class LevelRange {
    /**
     * Upper bound for '>n' expansion, so '>20' fills levels 21 through 24.
     */
    private static int maxLevel = 24;
    private PropertyMap levels;

    public LevelRange(String levelsStr) {
        if (levelsStr != null && levelsStr.length() > 0) {
            if (levelsStr.indexOf('=') < 0) {
                // A bare number is stored under the fallback key x; non-numeric text throws
                // NumberFormatException.
                int level = Integer.valueOf(levelsStr);
                levels = new PropertyMap("x=" + level, ',');
            } else {
                PropertyMap map = new PropertyMap(levelsStr, ',');
                this.levels = expandLevels(map);
            }
        }
    }

    // Expands "<n" and ">n" keys into one entry per level; explicit level keys override them.
    private PropertyMap expandLevels(PropertyMap levelMap) {
        PropertyMap map = new PropertyMap();
        PropertyMap map2 = new PropertyMap();
        Iterator itr = levelMap.keySet().iterator();

        while(itr.hasNext()) {
            Object key = itr.next();
            String keyStr = key.toString();
            String value = (String) levelMap.get(key);
            int level;
            if (keyStr.startsWith("<")) {
                level = Integer.valueOf(keyStr.substring(1));

                // For key '<5' with value 100, levels 1 to 4 get 100; '<1' adds nothing.
                for(int i = 1; i < level; ++i) {
                    map.putString("" + i, value);
                }
            } else if (keyStr.startsWith(">")) {
                level = Integer.valueOf(keyStr.substring(1));

                for(int i = level + 1; i <= maxLevel; ++i) {
                    map.putString(i + "", value);
                }
            } else {
                map2.putString(keyStr, value);
            }
        }
        // Plain keys, x included, are added last so they replace range entries for the same level.
        map.putAll(map2);
        return map;
    }

    public Integer getLimit(int level) {
        if (this.levels == null) {
            return null;
        } else {
            int value;
            // -1 marks a missing key, so the exact level is tried first, then x, then null.
            if ((value = this.levels.getIntOr(String.valueOf(level), -1)) != -1) {
                return value;
            } else {
                return (value = this.levels.getIntOr("x", -1)) != -1 ? value : null;
            }
        }
    }

    public String toString() {
        return this.levels != null ? this.levels.toString() : "";
    }
}
