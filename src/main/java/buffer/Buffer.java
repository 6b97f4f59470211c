package buffer;

/** Bytes in memory, held as a circular list of segments starting at head. */
public final class Buffer {
    /** First segment; null when empty. head.prev is the tail. */
    Segment head;
    /** Number of bytes held. */
    long size;
}
