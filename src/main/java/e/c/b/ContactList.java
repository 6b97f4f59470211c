package e.c.b;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * List of contacts read from the "contacts" entry of a bundle, which holds
 * primary and secondary values in turn.
 */
public class ContactList extends ContactVector {
    /**
     * Entries are read in pairs: even index is primary, odd index is secondary. The list must hold
     * an even number of String entries.
     */
    public ContactList(final Bundle savedInstanceState) {
        final ArrayList<CharSequence> arr = savedInstanceState.getCharSequenceArrayList("contacts");

        for (int i = 0; i < arr.size(); i += 2) {
            add(new Contact((String)arr.get(i), (String)arr.get(i + 1)));
        }
    }

    /**
     * Accepts the same three ids that Contact answers.
     */
    public boolean acceptsType(final int type) {
        switch (type) {
        case 105:
        case 106:
        case 115:
            return true;

        default:
            break;
        }

        return false;
    }
}
