package app.location;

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
}
