package app.db;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.ContentRecord;
import app.database.Cursor2;
import app.database.Database;

@RunWith(RobolectricTestRunner.class)
public class SqliteDatabaseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rowsAreWrittenAndOnlyTheOutermostTransactionDecides() throws Exception {
        Database db = SqliteDatabaseFactory.instance.openDatabase("file://" + new File(tmp.getRoot(), "poi.db"), true);
        db.execSql("create table POI (ID integer primary key, NAME text)");
        ContentRecord r = new ContentRecord();
        r.putString("NAME", "Hut");
        db.beginTransaction();
        db.beginTransaction();
        db.insert("POI", r);
        db.endTransaction(true);
        db.endTransaction(false);
        assertEquals(1, db.insert("POI", r));
        r.putString("NAME", "Peak");
        db.update("POI", r, "1");
        Cursor2 c = db.query("select NAME from POI");
        StringBuilder names = new StringBuilder();
        while (c.next()) {
            names.append(c.getString(0));
        }
        c.close();
        db.close();
        assertEquals("Peak", names.toString());
    }
}
