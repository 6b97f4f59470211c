/*
 * Presents the first byteCount bytes of a Buffer as one byte string without copying them. The
 * constructor keeps a reference to each segment's array and builds a directory of where each slice
 * starts and ends. getByte, rangeEquals, hashCode, toByteArray and write read straight through
 * that directory. The text, case, substring and reverse operations first copy everything into a
 * plain ByteString. size is the directory's last cumulative offset.
 */
package buffer;

import java.util.Arrays;

/**
 * An immutable byte string built from the segments of a buffer. The segments' byte
 * arrays are shared instead of copied; operations that need one contiguous array
 * flatten this into a plain {@link ByteString} first.
 */
final class SegmentedByteString extends ByteString {

    final transient byte[][] segments;
    /**
     * The first half holds cumulative end offsets; the second half holds each slice's start within
     * its array. Example: a 3-byte slice at pos 5, then a 4-byte one at pos 0, with byteCount 6,
     * give [3, 6, 5, 0].
     */
    final transient int[] directory;

    SegmentedByteString(Buffer buffer, int byteCount){
        super(null);
        Util.checkOffsetAndCount(buffer.size, 0, byteCount);

        // Walk through the buffer to count how many segments we'll need.
        int offset = 0;
        int segmentCount = 0;
        // The first pass only counts the segments needed to cover byteCount. An empty segment in
        // that range raises an AssertionError.
        for(Segment s = buffer.head; offset < byteCount; s = s.next){
            if(s.limit == s.pos){
                throw new AssertionError("s.limit == s.pos");
            }
            offset += s.limit - s.pos;
            segmentCount++;
        }

        // Walk through the buffer again to assign segments and build the directory.
        this.segments = new byte[segmentCount][];
        this.directory = new int[segmentCount * 2];
        offset = 0;
        segmentCount = 0;
        for(Segment s = buffer.head; offset < byteCount; s = s.next){
            segments[segmentCount] = s.data;
            offset += s.limit - s.pos;
            // The last segment may be only partly included, so its end is clamped to byteCount. In
            // the example the second slice ends at 6, not 7.
            if(offset > byteCount){
                offset = byteCount;
            }
            directory[segmentCount] = offset;
            directory[segments.length + segmentCount] = s.pos;
            // The array now backs both the buffer and this string.
            s.shared = true;
            segmentCount++;
        }
    }

    /**
     * Java serialization writes a flattened ByteString in place of this object, whose fields are
     * transient.
     */
    private Object writeReplace(){
        return toByteString(); // Need to flatten so we can serialize.
    }

    /**
     * Searches the end offsets for pos + 1, so a position equal to a segment's end lands in the
     * next segment. With ends [3, 6], pos 2 finds index 0. For pos 3 the search misses, and the
     * insertion point 1 is returned.
     */
    private int segmentIndex(int pos){
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    private ByteString toByteString(){
        return new ByteString(toByteArray());
    }

    @Override
    public String utf8(){
        return toByteString().utf8();
    }

    @Override
    public boolean equals(Object o){
        if(o == this)
            return true;
        if(o instanceof ByteString){
            ByteString that = (ByteString)o;
            return that.size() == size()
                    && rangeEquals(0, that, 0, size());
        }
        return false;
    }

    @Override
    public int hashCode(){
        // A cached value of 0 means not yet computed, so a hash that really is 0 is recomputed on
        // every call.
        int result = hash;
        if(result != 0)
            return result;
        result = 1;
        int start = 0;
        for(int s = 0, segmentsLength = segments.length; s < segmentsLength; s++){
            byte[] data = segments[s];
            int segmentPos = directory[segmentsLength + s];
            int end = directory[s];
            int segmentLimit = segmentPos + (end - start);
            for(int i = segmentPos; i < segmentLimit; i++){
                result = 31 * result + data[i];
            }
            start = end;
        }
        return hash = result;
    }

    @Override
    public byte getByte(int pos){
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        int segment = segmentIndex(pos);
        // Array index = pos minus the segment's logical start plus its pos. Example with [3, 6, 5,
        // 0]: pos 4 is in segment 1, which starts at 3 with pos 0, so it reads array index 1.
        int segmentOffset = (segment == 0) ? 0 : directory[segment - 1];
        int segmentPos = directory[segments.length + segment];
        return segments[segment][(pos - segmentOffset) + segmentPos];
    }

    @Override
    public String base64(){
        return toByteString().base64();
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount){
        // Out-of-range requests answer false instead of throwing.
        if(offset < 0 || offset > size() - byteCount)
            return false;

        // Go segment-by-segment, comparing the part of each segment that lies in the range.
        int segment = segmentIndex(offset);
        while(byteCount > 0){
            int segmentOffset = (segment == 0) ? 0 : directory[segment - 1];
            int segmentPos = directory[segments.length + segment];

            // Takes the bytes left in this segment from offset, directory[segment] - offset,
            // capped by byteCount.
            int count = Math.min(byteCount, (directory[segment] - segmentOffset) + segmentOffset - offset);
            int offset2 = offset - segmentOffset + segmentPos;
            // Hands each slice to the other string's array-based rangeEquals, so the other string
            // may also be segmented.
            if(!other.rangeEquals(otherOffset, segments[segment], offset2, count))
                return false;

            offset += count;
            otherOffset += count;
            byteCount -= count;
            segment++;
        }
        return true;
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount){
        if(offset < 0 || offset > size() - byteCount
                || otherOffset < 0 || otherOffset > other.length - byteCount)
            return false;

        // Go segment-by-segment, comparing the part of each segment that lies in the range.
        int segment = segmentIndex(offset);
        while(byteCount > 0){
            int segmentOffset = (segment == 0) ? 0 : directory[segment - 1];
            int segmentPos = directory[segments.length + segment];

            int count = Math.min(byteCount, (directory[segment] - segmentOffset) + segmentOffset - offset);
            int offset2 = offset - segmentOffset + segmentPos;
            if(!Util.arrayRangeEquals(
                    segments[segment], offset2, other, otherOffset, count))
                return false;

            offset += count;
            otherOffset += count;
            byteCount -= count;
            segment++;
        }
        return true;
    }

    @Override
    public ByteString toAsciiLowercase(){
        return toByteString().toAsciiLowercase();
    }

    @Override
    public ByteString toAsciiUppercase(){
        return toByteString().toAsciiUppercase();
    }

    @Override
    public int size(){
        return directory[segments.length - 1];
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex){
        return toByteString().substring(beginIndex, endIndex);
    }

    @Override
    public ByteString reverse(){
        return toByteString().reverse();
    }

    @Override
    public String toString(){
        return toByteString().toString();
    }

    @Override
    public byte[] toByteArray(){
        // Copies each slice into the result, one after another.
        byte[] result = new byte[directory[segments.length - 1]];
        int start = 0;
        for(int s = 0, segmentsLength = segments.length; s < segmentsLength; s++){
            int segmentPos = directory[segmentsLength + s];
            int end = directory[s];
            System.arraycopy(segments[s], segmentPos, result, start, end - start);
            start = end;
        }
        return result;
    }

    @Override
    public String hex(){
        return toByteString().hex();
    }

    /**
     * Links new Segment objects over the same arrays rather than copying bytes. The first becomes
     * a one-element circular list at head; each later one is pushed after the tail, head.prev.
     * Finally size grows by the total byte count.
     */
    @Override
    void write(Buffer buffer){
        int start = 0;
        for(int s = 0, segmentsLength = segments.length; s < segmentsLength; s++){
            int segmentPos = directory[segmentsLength + s];
            int end = directory[s];
            Segment segment = new Segment(segments[s], segmentPos, segmentPos + end - start,
                    true, false);
            if(buffer.head == null){
                segment.prev = segment;
                segment.next = segment;
                buffer.head = segment;
            } else{
                buffer.head.prev.push(segment);
            }
            start = end;
        }
        buffer.size += start;
    }
}
