/*
 * Shows a toast holding an indeterminate spinner and white message text for a chosen number of
 * seconds. TimedToast always sets the long platform duration. On the first show it starts a
 * CountDownTimer that ticks every 200 ms, shows the toast again whenever its view has left the
 * screen, and cancels it when time runs out. ProgressToast builds the view once in its constructor
 * with a 30-second time and exposes show2 and cancel2.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.R;

import javax.microedition.midlet.MIDlet;

public class ProgressToast {

    /**
     * Toast that keeps showing itself for a given number of seconds
     */
    private static class TimedToast extends Toast {

        CountDownTimer timer;

        /**
         * Seconds the timer keeps the toast alive; 2 unless setDuration raises it.
         */
        int seconds = 2;

        /**
         * Set while a timer runs so repeated show calls start no second timer; cancel clears it.
         */
        boolean shown = false;
        Toast current;

        public TimedToast(Context context) {
            super(context);
            current = this;
            seconds = 2;
        }

        @Override
        public void cancel() {
            // Stopping the timer first keeps onTick from showing the toast again after cancel.
            if (timer != null) {
                timer.cancel();
            }
            super.cancel();
            shown = false;
        }

        @Override
        public void setDuration(int i) {
            // The platform duration is always long. Values above 2 become the timer length, and
            // smaller ones keep the previous value, e.g. 30 gives a 30 000 ms timer.
            super.setDuration(Toast.LENGTH_LONG);
            if (i > 2) {
                seconds = i;
            }
        }

        @Override
        public void show() {
            super.show();
            // Each call shows the platform toast again, but only the first call after creation or
            // cancel starts a timer.
            if (shown) {
                return;
            }
            shown = true;
            current = this;
            timer = new CountDownTimer(seconds * 1000, 200) {

                @Override
                public void onFinish() {
                    current.cancel();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // A toast whose view has left the screen is shown again, which keeps it up
                    // past the platform's long duration.
                    if (current.getView().isShown()) {
                        // its still showing
                    } else {
                        current.show();
                    }
                }
            }.start();
        }
    }

    String message;

    Toast toast = null;

    public ProgressToast(String string) {
        if (string == null) {
            throw new NullPointerException();
        }
        message = string;
        toast = buildToast(string);
    }

    private Toast buildToast(String string) {

        // Assigns the field directly as well as returning it.
        toast = new TimedToast(MIDlet.getContext());

        ProgressBar pb = new ProgressBar(MIDlet.getContext());
        pb.setIndeterminate(true);
        pb.setPadding(0, 0, 4, 0);

        RelativeLayout b = new RelativeLayout(MIDlet.getContext());
        LinearLayout l = new LinearLayout(MIDlet.getContext());
        b.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        l.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        l.setBackgroundResource(R.drawable.info_box);
        l.addView(pb);
        l.setPadding(10, 4, 20, 4);

        TextView tv = new TextView(MIDlet.getContext());
        tv.setText(string);
        tv.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        tv.setLayoutParams(p);
        b.addView(tv);
        l.addView(b);
        toast.setView(l);
        // Keeps the toast up for 30 seconds through TimedToast.
        toast.setDuration(30);
        return toast;
    }

    public void cancel2() {
        if (toast != null) {
            toast.cancel();
        }
        // After this, show2 does nothing, since the toast is not rebuilt.
        toast = null;
    }

    public void setCentered(boolean b) {
        if (b) {
            // false leaves the gravity unchanged.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
    }

    public void setMessage(String message2) {
        if (message2 == null) {
            throw new NullPointerException();
        }
        // Only the stored text used by toString changes; the text view built in the constructor
        // keeps the original message.
        this.message = message2;
    }

    public void show2() {
        if (toast != null) {
            toast.show();
        }
    }

    @Override
    public String toString() {
        return message;
    }

}
