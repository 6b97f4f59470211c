/*
 * Opens, saves and deletes PersistentRecordStores as files named from the activity's package, the
 * store name and ".rs", and acts as the StoreHost each store calls back into. Stores whose
 * uninstall policy is one of the KEEP values also get a copy under "apemap/" on external storage
 * when it is mounted, ciphered with xorCipher for the encrypted policy; the internal copy is
 * always written plain. loadStore prefers the external copy and falls back to the internal one,
 * which it then copies outward. saveRecord runs saveStore after every record change. Opened stores
 * are remembered by file name, so deleteStore can refuse while one is open.
 */
package e.c.c;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import app.util.Logger2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import shared.onyx.microedition.lcdui.uninstall.UninstallPolicy;

public class RecordStoreManager implements StoreHost {
    private String getPackageName2() {
        return activity.getComponentName().getPackageName();
    }

    /**
     * Indicates whether a external storage is available.
     *
     * @return {@code true} if external storage is available.
     */
    private static boolean hasExternalStorage() {
        try {
            String state = android.os.Environment.getExternalStorageState();

            if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            } else {
                Logger2.errorLine("External storage in wrong state '" + state + "'");
                return false;
            }
        } catch (Exception e) {
            Logger2.logErrorDetail("hasExternalStorage '" + e + "'", e);

            return false;
        }
    }

    /**
     * Only this policy passes true to readFrom and writeTo, so only its external copy is ciphered.
     */
    private static boolean isEncryptedKeep(final UninstallPolicy mode) {
        return mode == UninstallPolicy.KEEP_DURING_UNINTSTALL_ENCRYPTED;
    }

    /**
     * Both KEEP policies also need mounted media. When the media is not mounted, the store lives
     * only in internal storage.
     */
    private static boolean shouldUseExternal(final UninstallPolicy mode) {
        return (mode == UninstallPolicy.KEEP_DURING_UNINTSTALL
                || mode == UninstallPolicy.KEEP_DURING_UNINTSTALL_ENCRYPTED)
                && hasExternalStorage();
    }

    /**
     * Loads a record store, from external storage if its policy asks for it, else from internal storage.
     *
     * @param saveGameName The file name of the record store to load.
     */
    private synchronized PersistentRecordStore loadStore(UninstallPolicy mode, String saveGameName) throws IOException {
        DataInputStream in = null;
        PersistentRecordStore store = null;
        boolean triedExternal = false;

        // Try to restore from external storage
        if (shouldUseExternal(mode)) {
            triedExternal = true;

            try {
                File sdCard = Environment.getExternalStorageDirectory();
                File myDataDir;
                myDataDir = new File(sdCard, "apemap/" + saveGameName);

                // A missing external file leaves store null, which sends control to the internal
                // fallback. A read failure is logged and does the same.
                if (myDataDir.exists()) {
                    // we have saved files on the sd card...
                    in = new DataInputStream(new FileInputStream(myDataDir));
                    store = new PersistentRecordStore(this, mode);
                    store.readFrom(in, isEncryptedKeep(mode));
                    in.close();
                }
            } catch (Throwable e) {
                Logger2.logErrorDetail("Reading external record store failed '" + e + "'", e);
                store = null;
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }

        // Fallback on regular internal storage
        if (!triedExternal || (store == null)) {
            // Any failure here, a missing file included, becomes an IOException, which openStore
            // takes to mean that the store does not exist.
            try {
                in = new DataInputStream(activity.openFileInput(saveGameName));
                store = new PersistentRecordStore(this, mode);
                store.load(in);

                // Store on sd card
                if (triedExternal) {
                    try {
                        // saveStore writes both the external and the internal copy, so this moves
                        // an internal-only store outward. A failure is only logged, since the
                        // internal copy was just read.
                        saveStore(saveGameName, store);
                    } catch (RecordStoreException e) {
                        Logger2.logErrorDetail("Saving record store failed '" + saveGameName + "' " + e, e);
                    }
                }
            } catch (Throwable e) {
                throw new IOException(e.toString());
            } finally {
                if (in != null) {
                    in.close();
                }
            }

            in.close();
        }

        return store;
    }

    /**
     * Saves a record store to internal storage and, if its policy asks for it, to external storage.
     *
     * @param saveGameName The file name of the store
     */
    private synchronized void saveStore(String saveGameName, PersistentRecordStore store) throws RecordStoreException {
        final UninstallPolicy mode = store.getMode();

        if (shouldUseExternal(mode)) {
            DataOutputStream out = null;
            String fullpath = "";

            try {
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard, "apemap/");
                fullpath = dir.getAbsolutePath();
                // Any failure in this block is only logged, and the internal save below still
                // runs.
                dir.mkdir();

                File file;
                file = new File(dir, saveGameName);

                if (!file.exists()) {
                    file.createNewFile();
                }

                out = new DataOutputStream(new FileOutputStream(file));
                store.writeTo(out, isEncryptedKeep(mode));
                out.close();
            } catch (Exception e) {
                Logger2.logErrorDetail("Writing record store failed '" + fullpath + "/" + saveGameName + "' " + e, e);
            }
        }

        try {
            DataOutputStream out;
            // MODE_PRIVATE replaces any earlier file, so the whole store is rewritten on each
            // save. Failures here propagate as RecordStoreException.
            out = new DataOutputStream(activity.openFileOutput(saveGameName, Context.MODE_PRIVATE));
            store.save(out);
            out.close();
        } catch (Exception e) {
            throw new RecordStoreException(e.getMessage());
        }
    }

    /**
     * Stores returned by openStore, keyed by file name. deleteStore uses this table to tell
     * whether a store is still open.
     */
    private Hashtable<String, PersistentRecordStore> records = new Hashtable<String, PersistentRecordStore>();
    /**
     * When set, every opened store gets this logger as a listener, and onEvent forwards
     * store-level events to it.
     */
    private RecordLogger listener = null;
    private Activity activity;

    public RecordStoreManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(final int eventType, final String name) {
        if (listener != null) {
            listener.onLogEvent(eventType, System.currentTimeMillis(), name);
        }
    }

    @Override
    public void saveRecord(PersistentRecordStore store) {
        // Uses the store's own name, which getName returns only while the store is open.
        saveStore(getPackageName2() + "." + store.getName() + ".rs", store);
    }

    @Override
    public int getMaxSize(PersistentRecordStore store) {
        // Each single record may hold up to 1 MiB, that is 1048576 bytes.
        return 1024 * 1024;
    }

    public void deleteStore(String recordStoreName) {
        String name = getPackageName2() + "." + recordStoreName + ".rs";
        PersistentRecordStore store = records.get(name);

        if ((store != null) && store.isOpen()) {
            throw new RecordStoreException();
        }

        // Both copies are removed whatever the policy, and failures in either are ignored.
        try {
            activity.deleteFile(name);
        } catch (Throwable e) {
        }

        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File myDataDir = new File(sdCard, "apemap/" + name);

            if (myDataDir.exists()) {
                myDataDir.delete();
            }
        } catch (Throwable e) {
        }

        onEvent(10, recordStoreName);
    }

    public RecordStore openStore(String recordStoreName, boolean createNew, UninstallPolicy mode) {
        String name = getPackageName2() + "." + recordStoreName + ".rs";

        PersistentRecordStore store;
        try {
            // A missing or unreadable store arrives as an IOException. With createNew false it
            // becomes RecordStoreNotFoundException; otherwise an empty store is created and saved
            // at once.
            store = loadStore(mode, name);
        } catch (IOException e) {
            if (!createNew) {
                throw new RecordStoreNotFoundException(recordStoreName);
            }

            store = new PersistentRecordStore(this, recordStoreName, mode);
            saveStore(getPackageName2() + "." + recordStoreName + ".rs", store);
        }

        // Mark our store as open
        store.setOpen(true);

        // If we have a global listener, add it to the record store
        if (listener != null) {
            store.addListener(listener);
        }

        // Each open loads a fresh object from disk and replaces any earlier entry under the same
        // file name.
        records.put(name, store);
        onEvent(8, recordStoreName);

        return store;
    }
}
