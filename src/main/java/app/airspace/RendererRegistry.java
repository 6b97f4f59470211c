/*
 * Exposes one static, shared TileFactory through a static getter.
 */
package app.airspace;

public class RendererRegistry {
    private static TileFactory factory;

    public static TileFactory getFactory() {
        return factory;
    }
}
