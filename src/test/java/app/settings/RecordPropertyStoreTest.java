package app.settings;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.Activity;

import app.util.PropertyMap2;
import e.c.c.RecordStore;
import e.c.c.RecordStoreManager;
import shared.onyx.microedition.lcdui.uninstall.UninstallPolicy;

@RunWith(MidletTestRunner.class)
public class RecordPropertyStoreTest {

    @Test
    public void settingsAreWrittenAndLoadedAgain() {
        // The record stores must be set up before any RecordPropertyStore opens one.
        MIDlet.platformServices = new RecordStoreManager(Robolectric.buildActivity(Activity.class).get());
        RecordPropertyStore store = new RecordPropertyStore("properties", false);
        PropertyKey units = new PropertyKey("metric", -1);
        store.write(null, "units", units);
        store.write(null, "mail", new PropertyKey("a@b", -1));
        units.value = "imperial";
        // The second write of "units" replaces its record rather than adding one. The final count
        // of 2 depends on this.
        store.write(null, "units", units);

        PropertyMap2 loaded = new PropertyMap2();
        new RecordPropertyStore("properties", false).load(loaded);
        PropertyKey mail = (PropertyKey) loaded.get("mail");
        assertEquals("imperial a@b", ((PropertyKey) loaded.get("units")).value + " " + mail.value);
        // A loaded key is written back over its own record; a record without '@' is dropped.
        mail.storage.write(loaded, "mail", mail);
        RecordStore rs = RecordStore.openStore("properties", false, UninstallPolicy.DEFAULT);
        // This record has no '@', so loading drops it.
        rs.addRecord("broken".getBytes(), 0, 6);
        rs.close();
        store.load(new PropertyMap2());
        rs = RecordStore.openStore("properties", false, UninstallPolicy.DEFAULT);
        // Only the "units" and "mail" records remain.
        assertEquals(2, rs.getNumRecords());
        rs.close();
    }
}
