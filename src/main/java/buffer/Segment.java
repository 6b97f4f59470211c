package buffer;

/**
 * A slice of a byte array in a buffer's circular, doubly linked list of segments. Readable bytes
 * are data[pos..limit).
 */
final class Segment {
    final byte[] data;
    int pos;
    int limit;
    /** True when other segments or byte strings use the same array. */
    boolean shared;
    /** True when this segment owns the array and may append to it. */
    boolean owner;
    Segment next;
    Segment prev;

    /**
     * Readable bytes require pos <= limit <= data.length.
     */
    Segment(byte[] data, int pos, int limit, boolean shared, boolean owner){
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    /** Inserts segment after this one in the list and returns it. */
    Segment push(Segment segment){
        segment.prev = this;
        segment.next = next;
        // Order matters: next.prev is set while next still names the old successor.
        next.prev = segment;
        next = segment;
        return segment;
    }
}
