package buffer;

import android.util.Base64;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;

/** An immutable sequence of bytes. */
public class ByteString implements Serializable {
    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    final byte[] data;
    /** Cached hashCode; 0 when not yet computed. */
    transient int hash;

    /**
     * The array is kept, not copied; it must not change afterwards, as hashCode is cached.
     */
    ByteString(byte[] data){
        this.data = data; // Trusted; never modified.
    }

    /** The bytes decoded as UTF-8. */
    public String utf8(){
        return new String(data, Charset.forName("UTF-8"));
    }

    /** The bytes as Base64 without line breaks. */
    public String base64(){
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The bytes as lowercase hex digits. */
    public String hex(){
        char[] result = new char[data.length * 2];
        int c = 0;
        for(byte b : data){
            // Masking after the shift keeps the index in 0..15 for negative bytes.
            result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
            result[c++] = HEX_DIGITS[b & 0xf];
        }
        return new String(result);
    }

    /** This string with the ASCII letters A-Z lowercased; this instance when there are none. */
    public ByteString toAsciiLowercase(){
        return mapAscii('A', 'Z', 'a' - 'A');
    }

    /** This string with the ASCII letters a-z uppercased; this instance when there are none. */
    public ByteString toAsciiUppercase(){
        return mapAscii('a', 'z', 'A' - 'a');
    }

    private ByteString mapAscii(char from, char to, int shift){
        byte[] lowered = null;
        for(int i = 0; i < data.length; i++){
            // Bytes of multibyte UTF-8 characters are negative and never fall in the range.
            if(data[i] >= from && data[i] <= to){
                // Copies only at the first letter that changes, so a string without any costs no
                // allocation.
                if(lowered == null)
                    lowered = data.clone();
                lowered[i] = (byte)(data[i] + shift);
            }
        }
        return lowered == null ? this : new ByteString(lowered);
    }

    /** The bytes from beginIndex (inclusive) to endIndex (exclusive). */
    public ByteString substring(int beginIndex, int endIndex){
        if(beginIndex < 0 || endIndex > data.length || endIndex < beginIndex)
            throw new IllegalArgumentException("beginIndex=" + beginIndex + " endIndex=" + endIndex);
        // The whole range gives this instance; an empty range gives a new empty string.
        if(beginIndex == 0 && endIndex == data.length)
            return this;
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    /** The bytes in reverse order. */
    public ByteString reverse(){
        byte[] result = new byte[data.length];
        for(int i = 0; i < data.length; i++)
            result[i] = data[data.length - 1 - i];
        return new ByteString(result);
    }

    public byte getByte(int pos){
        return data[pos];
    }

    public int size(){
        return data.length;
    }

    /** A copy of the bytes. */
    public byte[] toByteArray(){
        return data.clone();
    }

    /** Appends this string to the buffer as one segment sharing the array. */
    void write(Buffer buffer){
        if(data.length == 0)
            return;
        // shared because the array stays this string's own; owner is clear so the buffer never
        // writes into it.
        Segment segment = new Segment(data, 0, data.length, true, false);
        // An empty buffer gets a ring of one segment linked to itself; otherwise the segment goes
        // after the tail, head.prev.
        if(buffer.head == null){
            segment.prev = segment;
            segment.next = segment;
            buffer.head = segment;
        } else{
            buffer.head.prev.push(segment);
        }
        buffer.size += data.length;
    }

    /** True when byteCount bytes from offset equal those of other from otherOffset. */
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount){
        // Delegates with the roles swapped, so the bounds are checked against both arrays.
        return other.rangeEquals(otherOffset, data, offset, byteCount);
    }

    /** True when byteCount bytes from offset equal those of other from otherOffset. */
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount){
        // Written as offset <= length - byteCount so no sum can overflow int.
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    @Override
    public boolean equals(Object o){
        if(o == this)
            return true;
        // Lengths are compared first, so strings of different size skip the byte loop.
        return o instanceof ByteString && ((ByteString)o).size() == data.length
                && ((ByteString)o).rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode(){
        int result = hash;
        // A hash that really is 0 is recomputed on each call; threads racing here all store the
        // same value.
        return result != 0 ? result : (hash = Arrays.hashCode(data));
    }

    @Override
    public String toString(){
        return "[size=" + data.length + " hex=" + hex() + "]";
    }
}
