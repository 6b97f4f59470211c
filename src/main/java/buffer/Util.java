package buffer;

/** Bounds and array helpers shared by the buffer classes. */
final class Util {
    private Util(){
    }

    static void checkOffsetAndCount(long size, long offset, long byteCount){
        // The OR is negative when either value is; size - offset is used instead of offset +
        // byteCount so no sum overflows.
        if((offset | byteCount) < 0 || offset > size || size - offset < byteCount){
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount){
        for(int i = 0; i < byteCount; i++){
            if(a[i + aOffset] != b[i + bOffset])
                return false;
        }
        return true;
    }
}
