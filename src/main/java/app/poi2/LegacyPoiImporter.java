/*
 * Imports points of interest from legacy .trk files once per app state. importLegacyPois checks
 * the state flag and hands doImport to the network thread. doImport scans the resolved "pois"
 * directory and reads every matching track into one PoiSet. It then stores each poi through
 * PoiManager, renames the read files with a leading underscore and saves the flag, so neither the
 * files nor the import are picked up again.
 */
package app.poi2;

import app.archive.FileList;
import app.archive.FileOperation;
import app.poi.Poi;
import app.poi.PoiSet;
import app.track.PointFilter;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.util.ElementId;
import app.util.Logger2;
import app.util.TaskExecutor;
import java.util.ArrayList;
import java.util.List;
import fendelor.apps.common.AppContext;

public class LegacyPoiImporter
{
    public static void importLegacyPois()
    {
        try
        {
            // The flag is set only at the end of a successful doImport, so until then each call
            // schedules another import.
            if (!AppContext.getApp().getState().getLegacyPoisAlreadyImportet())
            {
                Logger2.write("#Begin Import legacy pois");
                Runnable r = new Runnable() {
                    public void run()
                    {
                        LegacyPoiImporter.doImport();
                    }
                };
                TaskExecutor.executeOn(r, ElementId.NETWORK_THREAD);
            }
        }
        catch (Exception e)
        {
            Logger2.logErrorDetail("#LegacyPoiImport1", e);
        }
    }

    public static int doImport()
    {
        int pois = 0;
        try
        {
            AppContext.getApp().getState();
            String poisPath = AppContext.getApp().resolveName("pois");
            FileList files = new FileList(3, new String[]{poisPath});
            PoiSet loader = new PoiSet();
            List<FileList.FileEntry> readFiles = new ArrayList<FileList.FileEntry>();

            for (int i = 0; i < files.size(); i++)
            {
                FileList.FileEntry entry = files.entryAt(i);
                // The extension match ignores case, and names starting with "_" are skipped
                // because the rename below marks imported files that way.
                if (entry != null && entry.shortName().toLowerCase().endsWith(".trk") &&
                    !entry.shortName().startsWith("_"))
                {
                    String poiFile = entry.url;
                    Logger2.write("#Legacy PoiFile Found: \"" + poiFile + "\"");
                    Track t = Track.open(QueryOptionsFactory.getInstance().createDefault(), poiFile);
                    t.addFilteredItems(loader, PointFilter.DISABLED, null);
                    readFiles.add(entry);
                }
            }
            for (Poi poi : loader.getPois())
            {
                Logger2.write("poi: " + poi.getLocation().getPoint() + ": " + poi.getName());
                PoiManager.getInstance().storePoiPublic(poi);
                pois++;
            }

            // Files are renamed only after every poi has been stored; an exception before this
            // point leaves both the files and the flag untouched, so the next run reads them
            // again.
            for (FileList.FileEntry readFile : readFiles)
            {
                FileOperation.renameTo(readFile.url, "_" + readFile.shortName());
            }

            Logger2.write("#Legacy Pois imported " + pois);

            AppContext.getApp().getState().setLegacyPoisAlreadyImportet(true).save();
        }
        catch (Exception e)
        {
            Logger2.logErrorDetail("#LegacyPoiImport2", e);
        }
        // On failure the count of pois stored so far is still returned.
        return pois;
    }
}
