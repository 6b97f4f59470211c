package app.location;

import app.geo.Coordinate;

/**
 * A named provider of landmarks. Subclasses search by phrase and return a cursor over the matches.
 */
public abstract class LandmarkSource {

    private String name;

    protected LandmarkSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract LandmarkCursor lookup(String phrase) throws Exception;

    /**
     * Whether the landmarks must be fetched again for a map centred at center; a source whose
     * content does not depend on the position never needs it.
     */
    public boolean needsReload(Coordinate center) {
        return false;
    }
}
