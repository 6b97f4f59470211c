/*
 * Sends a listener progress percentages only when they have risen by at least minStep (5 by
 * default) since the last report. reset and finish bracket a transfer by sending 0 and 100 with
 * null statistics.
 */
package app.archive;

public class ProgressReporter {
   private ProgressListener listener;
   private int minStep;
   private int lastPercent;

   public ProgressReporter() {
      this.minStep = 5;
   }

   public ProgressReporter(ProgressListener listener) {
      this();
      this.setListener(listener);
   }

   public void reset() {
      this.lastPercent = 0;
      if(this.listener != null) {
         this.listener.onProgress(this.lastPercent, (TransferStats)null);
      }

   }

   public void report(long current, long target, TransferStats ts) {
      if(this.listener != null && target > 0L) {
         // With lastPercent 0 and target 1000, current 37 gives 3 and is skipped, and 52 gives 5
         // and is sent; a lower percent is never sent, because the difference is negative.
         int result = (int)(current * 100L / target);
         if(result - this.lastPercent >= this.minStep) {
            this.listener.onProgress(result, ts);
            this.lastPercent = result;
         }

      }
   }

   public void finish() {
      this.lastPercent = 0;
      if(this.listener != null) {
         this.listener.onProgress(100, (TransferStats)null);
      }

   }

   public void setMinStep(int percentStep) {
      this.minStep = percentStep;
   }

   public void setListener(ProgressListener listener) {
      this.listener = listener;
   }

}
