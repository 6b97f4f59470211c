package e.c.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import javax.microedition.midlet.MidletTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.os.Environment;

import shared.onyx.microedition.lcdui.uninstall.UninstallPolicy;

@RunWith(MidletTestRunner.class)
public class RecordStoreManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final RecordStoreManager manager = new RecordStoreManager(activity);
    private static final UninstallPolicy KEEP = UninstallPolicy.KEEP_DURING_UNINTSTALL;

    private static int add(RecordStore store, String text) {
        return store.addRecord(text.getBytes(), 0, text.length());
    }

    private RecordStore reopen(RecordStore store, String name, UninstallPolicy mode) {
        store.close();
        return manager.openStore(name, false, mode);
    }

    @Test
    public void recordsSurviveCloseAndReopen() {
        RecordStore store = manager.openStore("tracks", true, UninstallPolicy.DEFAULT);
        int a = add(store, "bravo"), b = add(store, "alpha"), c = add(store, "charlie");
        store.setRecord(c, "echo".getBytes(), 0, 4);
        store.deleteRecord(a);
        store = reopen(store, "tracks", UninstallPolicy.DEFAULT);
        assertEquals(2, store.getNumRecords());
        assertEquals(4, add(store, "foxtrot"));
        RecordEnumerator e = store.enumerateRecords(new RecordFilter() {
            public boolean accept(byte[] data) {
                return data[0] != 'f';
            }
        }, new RecordComparator() {
            public int compare(byte[] r1, byte[] r2) {
                return Integer.signum(new String(r1).compareTo(new String(r2)));
            }
        }, false);
        assertEquals(b, e.nextRecordId());
        assertEquals(c, e.nextRecordId());
        assertEquals(false, e.hasNextElement());
        assertNull(store.getRecord(store.addRecord(null, 0, 0)));
        try {
            store.deleteRecord(a);
            fail("a deleted record is deleted again");
        } catch (InvalidRecordIdException expected) {
        }
        try {
            manager.deleteStore("tracks");
            fail("an open store is deleted");
        } catch (RecordStoreException expected) {
        }
        store.close();
        try {
            store.getNumRecords();
            fail("a closed store is read");
        } catch (RecordStoreNotOpenException expected) {
        }
    }

    @Test
    public void aStoreKeptThroughUninstallComesBackFromExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecordStore store = manager.openStore("kept", true, KEEP);
        int id = add(store, "home");
        activity.deleteFile(activity.getPackageName() + ".kept.rs");
        store = reopen(store, "kept", KEEP);
        assertArrayEquals("home".getBytes(), store.getRecord(id));
        store.close();
        manager.deleteStore("kept");
        try {
            manager.openStore("kept", false, KEEP);
            fail("a deleted store opens");
        } catch (RecordStoreNotFoundException expected) {
        }
    }

    @Test
    public void anUnreadableExternalCopyFallsBackToTheInternalOne() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecordStore store = manager.openStore("saved", true, KEEP);
        int id = add(store, "home");
        store.close();
        File external = new File(Environment.getExternalStorageDirectory(),
                "apemap/" + activity.getPackageName() + ".saved.rs");
        new FileOutputStream(external).close();
        store = manager.openStore("saved", true, KEEP);
        assertEquals(1, store.getNumRecords());
        assertArrayEquals("home".getBytes(), store.getRecord(id));
    }

    @Test
    public void aStoreReadInSmallChunksKeepsEveryRecordWhole() throws IOException {
        PersistentRecordStore store = (PersistentRecordStore) manager.openStore("chunks", true, UninstallPolicy.DEFAULT);
        int a = add(store, "alpha"), b = add(store, "charlie");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        store.save(new DataOutputStream(bytes));
        PersistentRecordStore copy = new PersistentRecordStore(manager, UninstallPolicy.DEFAULT);
        copy.load(new DataInputStream(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 3));
            }
        }));
        copy.setOpen(true);
        assertArrayEquals("alpha".getBytes(), copy.getRecord(a));
        assertArrayEquals("charlie".getBytes(), copy.getRecord(b));
    }
}
