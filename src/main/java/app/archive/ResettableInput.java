/*
 * Wraps a byte array as a DataInputStream whose read position can be set to an absolute offset.
 */
package app.archive;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class ResettableInput extends DataInputStream implements LengthSetter {
   public ResettableInput(byte[] data) {
      super(new ByteArrayInputStream(data));
   }

   @Override
   public void setLength(long length) {
      try {
          // ByteArrayInputStream resets to its mark, which starts at offset 0, so setLength(n)
          // moves to byte n, and skip stops at the array end.
          this.reset();
          this.skip(length);
      } catch (Throwable e) {
          throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
