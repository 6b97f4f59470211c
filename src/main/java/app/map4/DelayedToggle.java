/*
 * Engages a mode either at once or after a delay, driven by key events, pointer presses and two
 * timers, while subclasses supply the state checks and side effects through abstract hooks.
 * onKeyEvent turns key codes into a pressed or released state. A press goes to applyState, which
 * either engages straight away or starts delayTimer for the seconds still left since startTime,
 * and DelayTimer engages when it fires. HoldTimer engages when nothing is held, canEngage allows
 * it and isReady reports true. Engagement ends in setEngaged, which keeps the latched flag and
 * tells onStateChanged and HeadingTracker.
 */
package app.map4;

import app.geo.Fix;
import app.location2.HeadingTracker;
import app.location2.TimeoutTimer;
import fendelor.apps.common.Mode;

public abstract class DelayedToggle
{
    private long startTime;
    private DelayTimer delayTimer;
    public HoldTimer holdTimer;
    private boolean latched;
    private int savedState;
    private int repeatCount;
    private boolean engaged;
    private boolean ready;
    private int lastAction;
    
    public DelayedToggle() {
        this.delayTimer = new DelayTimer(16);
        this.holdTimer = new HoldTimer();
        this.latched = false;
        this.savedState = -1;
        this.ready = true;
        this.lastAction = -1;
        // addTimer is a subclass hook called from this constructor, so the subclass implementation
        // runs before the subclass's own field initialisers.
        this.addTimer(this.delayTimer);
    }
    
    protected abstract boolean isActive();
    
    protected abstract boolean isLatchedOn();
    
    protected abstract void setLatch(final boolean b);
    
    protected abstract void onEngage();
    
    protected abstract void onStateChanged(final boolean b);
    
    protected abstract boolean canEngage();
    
    protected abstract boolean canChange();
    
    protected abstract void setPowered(final boolean b);
    
    protected abstract void setPowerLevel(final int level);
    
    protected abstract boolean isReady();
    
    protected abstract void clearState();
    
    protected abstract void addTimer(final TimeoutTimer timer);
    
    protected abstract void removeTimer(final TimeoutTimer timer);
    
    public void onReset() {
    }
    
    public void onHide(final Mode mode) {
        this.setEngaged(false);
    }
    
    public void onFocus(final boolean b) {
    }
    
    /**
     * Raises the hold timeout to 32 and restarts the timer; HoldTimer sets it back to 16 after a
     * firing that gets past its isReady check, so the longer wait lasts one cycle.
     */
    private void cancelHold() {
        this.holdTimer.setTimeout(32);
        this.holdTimer.start();
    }
    
    public void reset() {
        // A startTime of 0 makes any later delayed applyState see the whole clock value as elapsed
        // time and engage at once; savedState -1 means no activity has been saved yet.
        this.startTime = 0L;
        this.savedState = -1;
        this.holdTimer.start();
        this.engaged = false;
        this.ready = true;
        this.lastAction = -1;
    }
    
    private void applyState(final int i, final boolean active) {
        if (!active) {
            if (this.isActive()) {
                this.isLatchedOn();
            }
        }
        else {
            this.setLatch(this.isLatchedOn());
        }
        // A press while active or a release while inactive changes nothing past this point.
        if (this.isActive() == active) {
            return;
        }
        // i is a delay in seconds. With i 16 and startTime set 5000 ms ago, diff 5000 is not above
        // 16000, so remaining is 11000 / 1000 + 1 = 12 and delayTimer starts with 12; with
        // startTime 0, diff is the whole clock value and engagement is immediate.
        final int millis = i * 1000;
        if (active && millis > 0) {
            final long diff = System.currentTimeMillis() - this.startTime;
            if (diff > millis) {
                this.setEngaged(active);
            }
            else {
                // remaining delay in whole seconds, rounded up
                final int remaining = (int)(millis - diff) / 1000 + 1;
                // A delay already running is left alone, so repeated presses during the wait do
                // not push the engage time back.
                if (!this.delayTimer.isRunning()) {
                    this.delayTimer.reset();
                    this.delayTimer.setTimeout(remaining);
                    this.delayTimer.start();
                }
            }
        }
        else {
            this.setEngaged(active);
        }
    }
    
    public void setEngaged(final boolean active) {
        // Engaging is refused whenever canChange returns true; disengaging always goes through.
        if (active && this.canChange()) {
            return;
        }
        if (active) {
            this.startTime = 0L;
        }
        // Clearing ready makes the next press in onKeyEvent use the 16-second delay instead of
        // none, until reset sets it again.
        this.ready = false;
        // onEngage runs only on the change from disengaged to engaged, so repeated engage calls do
        // not repeat it.
        if (active && !this.latched) {
            this.onEngage();
        }
        this.latched = active;
        this.onStateChanged(active);
        HeadingTracker.setEnabled(active);
    }
    
    public void setEngagedPreserving(final boolean enable) {
        // Changes engagement without losing the ready flag that setEngaged clears, so the next
        // press keeps its delay choice.
        final boolean wasReady = this.ready;
        this.setEngaged(enable);
        this.ready = wasReady;
    }
    
    private void armTimer() {
        // Records the time that applyState measures delays from, resets the delay timer and
        // restarts the hold timer.
        this.startTime = System.currentTimeMillis();
        this.delayTimer.reset();
        this.holdTimer.start();
    }
    
    public void setHoldListening(final boolean listen) {
        if (listen) {
            this.addTimer(this.holdTimer);
            this.holdTimer.start();
        }
        else {
            this.removeTimer(this.holdTimer);
        }
    }
    
    public boolean isHeld() {
        return this.isActive();
    }
    
    public boolean onPointerPressed(final int x, final int y) {
        this.armTimer();
        return false;
    }
    
    public void onKeyEvent(final int code, final boolean b, final Fix fix) {
        // Codes 7, 6 and 2 are ignored, and code 1 needs a fix; only codes 1 and 4 with b true
        // count as a press, and every other code counts as a release.
        if (code == 7 || code == 6 || code == 2) {
            return;
        }
        if (code == 1 && fix == null) {
            return;
        }
        final boolean directAction = code == 1 || code == 4;
        final boolean pressed = directAction && b;
        // Code 5 is only counted the first time; every later code 5 also resets.
        if (code == 5) {
            if (this.repeatCount > 0) {
                this.reset();
            }
            ++this.repeatCount;
            return;
        }
        // Switching to code 1 from a different last code clears subclass state first.
        if (code == 1 && this.lastAction != code) {
            this.clearState();
        }
        this.lastAction = code;
        if (pressed != this.engaged) {
            // On release the current activity is saved. On the next press a saved 0 skips
            // applyState, while 1 or the unset -1 applies it with no delay when ready and 16
            // seconds otherwise.
            if (!pressed) {
                this.savedState = (this.isActive() ? 1 : 0);
            }
            this.engaged = pressed;
            if (pressed) {
                if (this.savedState != 0) {
                    this.applyState(this.ready ? 0 : 16, pressed);
                }
                this.savedState = -1;
            }
        }
        // Every non-press event re-applies the released state with no delay, disengaging if still
        // active.
        if (!pressed) {
            this.applyState(0, pressed);
        }
        if (fix != null) {
            this.setPowered(fix == null || fix.getSequence() != 131072);
        }
    }
    
    public void onVisibility(final boolean visible) {
        if (!visible) {
            this.cancelHold();
        }
    }
    
    public boolean onPressStart(final int x, final int y) {
        if (!this.isActive()) {
            this.armTimer();
        }
        return false;
    }
    
    public void setLevel(final int i) {
        this.setPowerLevel(i);
    }
    
    public void onPaneChange(final boolean b) {
        if (b) {
            this.setEngaged(false);
        }
    }
    
    /**
     * Engages when not held, canEngage allows it and isReady is true; when isReady is false it
     * returns before reset, so the timeout is not set back to 16.
     */
    class HoldTimer extends TimeoutTimer
    {
        public HoldTimer() {
            super(16);
        }
        
        @Override
        protected void onTimeout() {
            if (!DelayedToggle.this.isHeld() && DelayedToggle.this.canEngage()) {
                if (!DelayedToggle.this.isReady()) {
                    return;
                }
                DelayedToggle.this.setEngaged(true);
            }
            this.reset();
            this.setTimeout(16);
        }
    }
    
    class DelayTimer extends TimeoutTimer
    {
        public DelayTimer(final int millis) {
            super(millis);
        }
        
        @Override
        protected void onTimeout() {
            // Ends the wait started by applyState by engaging; setEngaged can still refuse through
            // canChange.
            DelayedToggle.this.setEngaged(true);
            this.reset();
        }
    }
}
