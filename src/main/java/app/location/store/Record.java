/*
 * A store record that is also a landmark, doubly linked to its neighbours within a loaded block.
 */
package app.location.store;

import app.location.BinaryLandmark;

public class Record extends BinaryLandmark {

    Record next, previous;

    public Record(String key, byte[] data) {
        super (key, data);
    }
}
