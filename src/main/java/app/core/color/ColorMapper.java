package app.core.color;

/**
 * Interface for mapping colors to values.
 *
 */
public interface ColorMapper {
    /**
     * Returns the value mapped for a color.
     */
    int map(int color);
}
