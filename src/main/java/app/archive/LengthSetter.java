package app.archive;

/**
 * Implemented by objects whose content length is set from outside.
 */
public interface LengthSetter {

    /**
     * Sets the number of bytes in the content.
     */
    void setLength(long length);
}
