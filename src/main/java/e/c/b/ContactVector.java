package e.c.b;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Vector of contacts that can be enumerated.
 */
public class ContactVector extends Vector {
    /**
     * Vector.elements() yields the contacts in index order.
     */
    public Enumeration enumerate() {
        return elements();
    }
}
