/*
 * Four fixed on/off values. DISABLED and DISABLED_ALT both report false, and ENABLED and
 * ENABLED_ALT both report true, yet each is a distinct object that only identity comparison tells
 * apart.
 */
package fendelor.apps.common;

public class Switch {
    
    public static final Switch ENABLED          = new Switch(true);
    public static final Switch DISABLED         = new Switch(false);
    
    public static final Switch DISABLED_ALT     = new Switch(false);
    public static final Switch ENABLED_ALT      = new Switch(true);
    
    private boolean enabled;
    
    private Switch(boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
}
