/*
 * Collects the settings for one map item through chained setters, each returning the builder, and
 * exposes them through getters. Flags start false and texts start null until set. Only
 * setAnimatedLabel checks order: a map must be set first.
 */
package fendelor.apps.common;

import fendelor.map.descriptor.MapDescriptor2;

public class MapItemBuilder {

    private MapDescriptor2 map;

    private String label;
    private String description;
    private boolean animated;

    private boolean selectable;
    private boolean enabled;
    private boolean visible;

    /**
     * Throws a RuntimeException when no map is set; setMap(null) also leaves this failing.
     */
    private void requireMap() {
        if (map == null) {
            throw new RuntimeException("setMap must be called before!");
        }
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public MapDescriptor2 getMap() {
        return map;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public MapItemBuilder setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * Sets the animation flag and label together; setMap must be called beforehand, or this throws
     * and changes neither field.
     */
    public MapItemBuilder setAnimatedLabel(boolean animated, String label) {
        requireMap();
        this.animated = animated;
        this.label = label;
        return this;
    }

    public MapItemBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public MapItemBuilder setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public MapItemBuilder setMap(MapDescriptor2 map) {
        this.map = map;
        return this;
    }

    public MapItemBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
