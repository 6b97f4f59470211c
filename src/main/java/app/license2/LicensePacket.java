/*
 * Encodes a tagged data block through the static encode: a 2-byte tag, a 2-byte length, then the
 * raw bytes. The constructor rejects data whose recorded length is greater than 256 by throwing.
 */
package app.license2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.crypto.CryptoUtil;
import lombok.SneakyThrows;

public class LicensePacket
{
   public short tag;
   public short length;
   public byte[] data;

   @SneakyThrows
   private LicensePacket(short t, byte[] d)
   {
      tag = t;
      length = (short) d.length;
      data = d;
      if (length > 256)
      {
         throw new Exception("Too much data found! datalen: " + length + " max: " + 256);
      }
   }

   private byte[] toByteArray()
   {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      writeTo(bout);
      return bout.toByteArray();
   }

   public static byte[] encode(short t, byte[] d)
   {
      return new LicensePacket(t, d).toByteArray();
   }

   @SneakyThrows
   private void writeTo(OutputStream out)
   {
      writeHeader(out);
      out.write(data);
   }

   /**
    * DataOutputStream writes big-endian, so tag 1 with 3 data bytes starts with the bytes 00 01 00
    * 03.
    */
   private void writeHeader(OutputStream out) throws IOException
   {
      DataOutputStream dout = CryptoUtil.asDataOutput(out);
      dout.writeShort(tag);
      dout.writeShort(length);
   }

}
