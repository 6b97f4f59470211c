/*
 * Public fields describing a running transfer, with text helpers. progressTenths 125 formats as
 * "12.5%", and speedKbps 120 formats as "120KB/s".
 */
package app.archive;

public class TransferStats {
   public boolean active;
   public int progressTenths;
   public int speedKbps;

   public static TransferStats create() {
      TransferStats ts = new TransferStats();
      ts.active = true;
      return ts;
   }

   public String getSpeedText() {
      return this.speedKbps + "KB/s";
   }

   public String getPercentText() {
      double d = (double)this.progressTenths;
      String value = String.valueOf(d / 10.0).replace(',', '.');
      // Adds ".0" only when the number text has no dot, so whole percentages read like "10.0%".
      value = value.indexOf('.') < 0?value + ".0":value;
      return value + "%";
   }
}
