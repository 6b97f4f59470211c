/*
 * Abstract callback applied to a POI, carrying a fixed name given at construction.
 */
package app.poi;

public abstract class NamedPoiVisitor {

    private String name;

    public NamedPoiVisitor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void visit(Poi poi);

}
