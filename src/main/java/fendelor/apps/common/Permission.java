/*
 * Three shared permission values combine a granted bit with a temporary bit; a temporary grant can
 * report how long the trial timer has left.
 */
package fendelor.apps.common;

import app.util.ValueProvider;

public class Permission {
    
    public static Permission GRANTED        = new Permission(true, false);
    public static Permission GRANTED_TEMP   = new Permission(true, true);
    public static Permission DENIED         = new Permission(false, false);
    
    private boolean granted;
    private boolean temporary;
    
    private Permission(boolean granted, boolean temporary) {
        this.granted = granted;
        this.temporary = temporary;
    }
    
    /**
     * Returns null for non-temporary permissions; otherwise each getValue call reads TrialTimer
     * again, so the value counts down rather than being fixed at creation.
     */
    public ValueProvider<Long> getRemainingSupplier() {
        if(isTemporary()) {
            return new ValueProvider<Long>() {
                @Override
                public Long getValue() {
                    return TrialTimer.getRemainingTime();
                }
            };
        }
        return null;
    }
    
    public boolean isGranted() {
        return granted;
    }
    
    public boolean isTemporary() {
        return temporary;
    }
    
    /**
     * Produces "granted", "grantedtmp" or "not-granted".
     */
    public String toString() {
        return (granted ? "granted" : "not-granted") + (temporary ? "tmp" : "");
    }
}
