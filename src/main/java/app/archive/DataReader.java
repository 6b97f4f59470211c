/*
 * Reads single bytes, byte runs, integers and doubles from a DataSource, with the byte order
 * chosen per call. Every fixed-size value goes through readNumber. readNumber fills one static
 * 8-byte scratch array and builds the value from it. Position, end and skip queries pass straight
 * to the source.
 */
package app.archive;

import java.io.IOException;

public class DataReader {
   private DataSource source;
   /**
    * Static, so every DataReader instance shares it; it holds 8 bytes, so readNumber lengths must
    * stay at or below 8.
    */
   private static byte[] scratch = new byte[8];

   public DataReader(DataSource source) {
      this.source = source;
   }

   public long getPosition() {
      return this.source.length();
   }

   public boolean isAtEnd() {
      return this.source.isReady();
   }

   public byte readByte() throws IOException {
      return (byte)((int)this.readNumber(1, false));
   }

   public int readInto(byte[] targetBuffer, int offset, int length) throws IOException {
      return this.source.read(targetBuffer, offset, length);
   }

   public byte[] readBytes(int length) throws IOException {
      byte[] targetBuffer = new byte[length];
      // Makes a single read call with no retry, so a short read from the source ends in a
      // RuntimeException rather than a partial array.
      int readen = this.source.read(targetBuffer, 0, length);
      if(readen != length) {
         throw new RuntimeException("readBytes not enough bytes read, read:" + readen + " expected: " + length);
      } else {
         return targetBuffer;
      }
   }

   public double readDouble(boolean bigEndian) throws IOException {
      // Reinterprets the 64 raw bits read by readLong as an IEEE 754 double.
      return Double.longBitsToDouble(this.readLong(bigEndian));
   }

   public int readInt(boolean bigEndian) throws IOException {
      return (int)this.readNumber(4, bigEndian);
   }

   public long readLong(boolean bigEndian) throws IOException {
      return this.readNumber(8, bigEndian);
   }

   public long readNumber(int length, boolean bigEndian) throws IOException {
      // A short read throws a RuntimeException, so readByte, readShort, readInt and readLong never
      // return a partly filled value.
      int readen = this.source.read(scratch, 0, length);
      int i;
      if(readen != length) {
         throw new RuntimeException("readintNumeric(" + length + ") failed, only \"" + readen + "\" bytes read!");
      } else {
         long result = 0L;

         for(i = 0; i < length; ++i) {
            // With bytes 01 02, big-endian takes the last byte first and gives 0x0102, while
            // little-endian gives 0x0201; each byte lands in its own 8-bit slot, so the XOR acts
            // like an OR.
            int offset = bigEndian?length - 1 - i:i;
            result ^= (long)(scratch[offset] & 255) << i * 8;
         }

         return result;
      }
   }

   public short readShort(boolean bigEndian) throws IOException {
      return (short)((int)this.readNumber(2, bigEndian));
   }

   public int readUnsignedByte() throws IOException {
      return (int)this.readNumber(1, false);
   }

   public void skipBytes(long length) throws IOException {
      this.source.skip(length);
   }
}
