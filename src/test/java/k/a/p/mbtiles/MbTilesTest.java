package k.a.p.mbtiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import javax.microedition.midlet.MidletTestRunner;

import android.database.sqlite.SQLiteDatabase;

import app.db.SqliteDatabaseFactory;
import app.util.PropertyMap2;
import k.a.p.pk.PkLocator;

@RunWith(MidletTestRunner.class)
public class MbTilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeAll() {
        // The cached readers are cleared so no open database outlives the test's temporary folder.
        MbTiles.clearCache();
    }

    private String mbtiles() {
        File file = new File(tmp.getRoot(), "hills.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table metadata (name text, value text)");
        db.execSQL("create table tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
        for (String[] m : new String[][] { { "name", "Hills" }, { "format", "png" }, { "type", "overlay" } }) {
            db.execSQL("insert into metadata values (?, ?)", m);
        }
        // zoom 3, column 4, TMS row 5 = XYZ row 2; one more tile on zoom 1.
        db.execSQL("insert into tiles values (3, 4, 5, ?)", new Object[] { new byte[] { 1, 2, 3 } });
        db.execSQL("insert into tiles values (1, 0, 0, ?)", new Object[] { new byte[] { 9 } });
        db.close();
        return file.getPath();
    }

    @Test
    public void readsATileByItsXyzRow() {
        String path = mbtiles();
        // XYZ row = 2^zoom - 1 - TMS row: 8 - 1 - 5 = 2.
        byte[] tile = MbTiles.readTile(SqliteDatabaseFactory.instance, new PkLocator(path + "/3/4/2.png"), false, null).readAll();
        assertArrayEquals(new byte[] { 1, 2, 3 }, tile);
        // XYZ row 5 is TMS row 2, which holds no tile.
        assertTrue(MbTiles.readTile(SqliteDatabaseFactory.instance, new PkLocator(path + "/3/4/5.png"), false, null).isEmpty());

        MbTiles tiles = new MbTiles(SqliteDatabaseFactory.instance, path);
        PropertyMap2 info = tiles.getInfo();
        tiles.close();
        // minzoom and maxzoom come from the tile zoom levels 1 and 3, overlay from type=overlay.
        assertEquals("Hills 1 3 true", info.get("name") + " " + info.get("minzoom") + " " + info.get("maxzoom") + " " + info.get("overlay"));
    }
}
