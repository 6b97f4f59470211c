/*
 * Stores each setting as one record of the form name@value in the record store named storeName,
 * and opens and closes the store on every write and load. persistent chooses whether the store is
 * kept during uninstall. A key remembers its record id and this store, so later writes overwrite
 * its record rather than adding another.
 */
package app.settings;

import e.c.c.RecordEnumerator;
import e.c.c.RecordStore;

import app.util.Logger2;
import app.util.PropertyMap2;
import app.util.TextUtils2;
import shared.onyx.microedition.lcdui.uninstall.UninstallPolicy;

public class RecordPropertyStore implements PropertyStorage {
    private String storeName;
    private boolean persistent;

    public RecordPropertyStore(String storeName, boolean persistent) {
        this.storeName = storeName;
        this.persistent = persistent;
    }

    @Override
    public void write(PropertyMap2 map, String key, PropertyKey propertyKey) {
        RecordStore store = RecordStore.openStore(storeName,
                true, persistent ? UninstallPolicy.KEEP_DURING_UNINTSTALL : UninstallPolicy.DEFAULT);

        try {
            // Example: name "zoom" with value "12" is stored as the bytes of "zoom@12" in the
            // platform default charset, which load() also uses to decode.
            String string = key + "@" + propertyKey.value;
            byte[] bytes = string.getBytes();
            // A record id from a different store would point to an unrelated record, so an id is
            // reused only when this store assigned it.
            if(propertyKey.recordId >= 0 && propertyKey.storage == this) {
                store.setRecord(propertyKey.recordId, bytes, 0, bytes.length);
            } else {
                propertyKey.recordId = store.addRecord(bytes, 0, bytes.length);
                propertyKey.storage = this;
            }
        } finally {
            store.close();
        }
    }

    @Override
    public void load(PropertyMap2 map) {
        RecordStore store = RecordStore.openStore(storeName,
                true, persistent ? UninstallPolicy.KEEP_DURING_UNINTSTALL : UninstallPolicy.DEFAULT);

        try {
            RecordEnumerator iterator = store.enumerateRecords(null, null, true);
            while(iterator.hasNextElement()) {
                int id = iterator.nextRecordId();
                String part = new String(store.getRecord(id));

                String[] parts = TextUtils2.splitOnce(part, '@');
                // A record that does not split into two parts is deleted and loading stops, so
                // records after it are not read in this call.
                if(parts.length != 2) {
                    Logger2.errorLine("PropertyManagerMe - parser error, length:" + parts.length);
                    store.deleteRecord(id);
                    return;
                }
                PropertyKey key = new PropertyKey(parts[1], id);
                key.storage = this;
                map.put(parts[0], key);
            }
        } finally {
            store.close();
        }
    }
}
