package app.location;

/**
 * Two-way cursor over lookup results. Call next() only while hasNext() is true and previous() only
 * while hasPrevious() is true. Otherwise each throws NoSuchElementException.
 */
public interface LandmarkCursor {

    /**
     * Returns {@code true} if the source landmark
     * still has elements when iterating forward.
     *
     * @see #next()
     */
    boolean hasNext();

    /**
     * Returns {@code true} if the source landmark
     * still has elements when iterating backward.
     *
     * @see #previous()
     */
    boolean hasPrevious();

    /**
     * Returns the next landmark. This method
     * can be called repeatedly to iterate
     * through the source landmark.
     *
     * @return the next landmark.
     * @throws java.util.NoSuchElementException
     *          iteration has no more elements.
     */
    app.location.Landmark next();

    /**
     * Returns the previous landmark.  This method
     * can be called repeatedly to iterate
     * through the source landmark.
     *
     * @return the previous landmark.
     * @throws java.util.NoSuchElementException
     *          iteration has no more elements.
     */
    Landmark previous();
}
