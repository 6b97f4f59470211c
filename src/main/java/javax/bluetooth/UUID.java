package javax.bluetooth;

/**
 * A Bluetooth UUID; short forms are placed in the Bluetooth base UUID.
 */
public class UUID {
    final java.util.UUID uuid;

    public UUID(long shortUuid) {
        // The short value fills the top 32 bits of the base; e.g. 0x0100 gives
        // 00000100-0000-1000-8000-00805F9B34FB.
        uuid = new java.util.UUID((shortUuid << 32) | 0x1000L, 0x800000805F9B34FBL);
    }

    UUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    /** Protocol UUIDs (below 0x1000, e.g. L2CAP 0x0100) are in every service record. */
    boolean matches(java.util.UUID service) {
        return uuid.equals(service) || (uuid.getLeastSignificantBits() == 0x800000805F9B34FBL
                && (uuid.getMostSignificantBits() >>> 32) < 0x1000);
    }

    @Override
    public String toString() {
        // 32 upper-case hex digits without dashes.
        return uuid.toString().replace("-", "").toUpperCase();
    }
}
