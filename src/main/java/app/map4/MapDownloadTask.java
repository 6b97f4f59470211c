/*
 * Downloads prepared map packages from a server into a local maps folder and shows their state and
 * progress in a list form. The constructor starts loadMapList, which fetches a manifest and one
 * atlas descriptor per map in a background task, then fills the list through reportMapState and
 * starts at once when a filter name was given. doWork runs each map missing its atlas.mf through
 * downloadFile, writing every file to a ".tmp" name and renaming it only after success, so a final
 * file name marks finished content. downloadedBytes, progressUnit, currentMapPath and
 * currentDownload are shared between the download loop, the progress callback and cancel().
 * License lookups add notes to rows, and for unlicensed users a downloaded vector map is recorded
 * as the free one.
 */
package app.map4;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import app.ui2.DisplayController2;
import app.archive.ServiceUrls;
import app.archive.FileDownloader;
import app.archive.FileOperation;
import app.archive.ProgressListener;
import app.archive.TransferStats;
import app.license.LicenseInfo;
import app.license.ui.LicenseData;
import app.license.ui.ProductCatalog;
import app.license2.LicenseManager;
import app.license2.NodeCodec;
import app.license2.TreeNode;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ListItem;
import app.ui.ProgressToast;
import app.ui.SeparatorWidget;
import app.ui.TextButton;
import app.ui.TitledPanel;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.util.ObjectList;
import app.util.Logger2;
import app.util.PropertyMap2;
import app.util.Task;
import app.util.TaskExecutor;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;
import shared.onyx.web.Bookmark;
import shared.onyx.web.MapFileUrl;

import fendelor.apps.common.AppContext;
import fendelor.map.descriptor.MultiMap;

/**
 * Form task whose onProgress receives download progress in tenths of a percent, from 0 to 1000.
 */
public class MapDownloadTask extends TaskForm implements ProgressListener
{
    /**
     * Prefix for local map folders, joined directly with a map name such as mapsDir + name +
     * "/atlas.mf", so it has to end with a separator.
     */
    private String mapsDir;
    /**
     * Server base ending in "/preparedmaps/"; the manifest sits at its root, descriptors under
     * "atlas/" and downloadable files under "data/".
     */
    private String preparedMapsUrl;

    /**
     * Stays null until the background list load finishes; afterwards it holds maps in manifest
     * order, possibly reduced to the filtered one.
     */
    private MultiMap[] maps;
    private Exception error;
    /**
     * Bytes per tenth of a percent for the current map, used as the divisor for every progress
     * value.
     */
    private long progressUnit;

    /**
     * Declared size of the current map, mapSizeMb times 1,000,000 bytes.
     */
    private long totalBytes;
    /**
     * Bytes of the current map already finished; reset per map, raised by each completed file and
     * by the sizes of layers found present.
     */
    private long downloadedBytes;
    /**
     * Folder of the map being downloaded; once set, cancel() stops the transfer instead of closing
     * the form, and the purchase dialog deletes this folder.
     */
    private String currentMapPath;
    private String currentProductId;
    /**
     * Transfer that cancel() stops; replaced by each downloadFile call.
     */
    private FileDownloader currentDownload;
    /**
     * True when the current map type contains "vt"; selects the ".map" data extension instead of
     * ".pk".
     */
    protected boolean vectorMap;
    /**
     * Last tenths value shown, so equal repeated callbacks skip UI updates.
     */
    private int lastProgress;
    /**
     * Exact map name to restrict the list to; when non-null, the download starts by itself once
     * the list is loaded.
     */
    private final String filter;

    public MapDownloadTask(String filter)
    {
        super(StringTable.saveMapTotal, true);
        this.filter = filter;
        // Returns at once when networking is not allowed, leaving maps null so canStart refuses to
        // start.
        loadMapList();
    }

    /**
     * Adds one row per map. With no label, a region separator is inserted before the first map of
     * each region; with a label, that labelled separator is added before every map.
     */
    private void reportMapState(final String label, final String suffix)
    {
        // Used as a set of regions already given a separator.
        final Hashtable regionRegistry = new Hashtable();
        for (int i = 0; (maps != null) && (i < maps.length); i++)
        {
        final MultiMap resolved = maps[i];
        if (resolved != null)
        {
            final String key = resolved.mapName;
            final String region = resolved.mapRelatedName;
            // A local atlas.mf means the map is complete, because doWork renames it into place
            // only after all layers finish.
            final boolean atlasExists = FileOperation.exists(mapsDir + key + "/atlas.mf");
            // A folder with content but no atlas.mf is left by an interrupted download and is
            // treated as incomplete.
            final boolean isVectorMap = !atlasExists
                    && FileOperation.hasChildren(mapsDir + key);
            if (label != null) {
                this.addItem(new SeparatorWidget(label));
            }
            if ((region != null) && (!region.isEmpty()) && (regionRegistry.get(region) == null)) {
                if (label == null) {
                    this.addItem(new SeparatorWidget(MultiMap.resolveRegion(region)));
                }
                regionRegistry.put(region, region);
            }
            // The extended flag lets canStart leave these maps out of the space it requires.
            resolved.extended = isVectorMap;
            final String sizeLabel = formatMemorySize(resolved.mapSizeMb);
            StringBuffer descriptionText = null;
            if (isVectorMap) {
                descriptionText = MapDownloadTask.appendMessage(descriptionText, StringTable.mapIncomplete);
            }
            // The storage warning appears only for maps not yet complete locally.
            if ((freeMemoryMb < resolved.mapSizeMb) && (!atlasExists)) {
                descriptionText = MapDownloadTask.appendMessage(descriptionText, StringTable.notEnoughMemoryMap);
            }
            // Null when the map has no product IDs or a license covers it; otherwise one or two
            // license notes.
            final String infoText = this.getPurchaseMessage(resolved);
            if (infoText != null) {
                descriptionText = MapDownloadTask.appendMessage(descriptionText, infoText);
            }
            // Only names containing "Kompass" get a note; the rest get null.
            final String totalKey = this.getProviderNote(resolved.nickName);
            // Title is the nickname followed by the formatted size in parentheses; descriptions
            // are joined with line breaks.
            this.buildLayout(
        		resolved.nickName + "(" + sizeLabel + ")",
        		resolved.getAlternateName(false),
        		100,
        		descriptionText != null ? String.valueOf(descriptionText) : null,
        		totalKey,
        		null);
        }
        }
    }

    /**
     * Creates the buffer lazily and separates messages with newlines: null plus "A" gives "A",
     * then adding "B" gives "A\nB".
     */
    private static StringBuffer appendMessage(StringBuffer buffer, String text)
    {
    	if( buffer == null)
    		buffer = new StringBuffer();
    	
    	if( buffer.length() >0)
    		buffer.append("\n");
    	
    	buffer.append( text);
    	
    	return buffer;
    }

    /**
     * Before any map download has started, a cancel just closes the form; during one, only the
     * active transfer is stopped and the form stays open.
     */
    private void abortDownload(boolean isCanceled)
    {
        if (currentMapPath != null) {
            if (currentDownload != null) {
                currentDownload.cancel();
            }
        } else if (isCanceled) {
            this.hide();
        }
    }

    /**
     * Shown after a download ends with a CancelException. The cancel command deletes the partial
     * map folder in a background task and then closes the form; any other command closes it and
     * keeps the files.
     */
    private void showPurchaseDialog()
    {
        final ActionListener listener = new ActionListener()
        {
            @Override
            public void onItemAction(ActionLabel command, WidgetContract widget)
            {
                if (command == Alerts.cancelCommand)
                {
                    TaskExecutor.executeDefault(new Task()
                    {
                        @Override
                        public void init() throws Exception
                        {
                            FileOperation.deleteFiles(currentMapPath, Alerts.newNavSession());
                        }

                        @Override
                        public void complete()
                        {
                            Alerts.showAlertOrNav(StringTable.infoHeader, StringTable.mapDeleted, false);
                            MapDownloadTask.this.hide();
                        }
                    });
                }
                else
                {
                    MapDownloadTask.this.hide();
                }
            }
        };
        Alerts.showAlertWithOk(StringTable.question, StringTable.downloadCancelled, listener);
    }

    /**
     * Turns tenths into a one-decimal percent text: 457 becomes "45.7", 1000 becomes "100.0", and
     * any comma is turned into a dot.
     */
    private String formatTenths(int value)
    {
        final String text = String.valueOf((double) value / 10).replace(",", ".");
        return ((text.indexOf(".") < 0)) ? text + ".0" : text;
    }

    /**
     * The resolved name "maps" becomes mapsDir, the local target folder prefix.
     */
    private String getMapsServerUrl()
    {
        final String url = AppContext.getApp().resolveName("maps");
        return url;
    }

    /**
     * Uses the first listed product whose catalog entry has an active license; unknown product IDs
     * are logged and skipped. Without such a license the "no license" note is set and part stays
     * null. The license manager is then asked about part, and the note for a required pro license
     * is appended when it answers false.
     */
    private String getPurchaseMessage(MultiMap map)
    {
        /* Check license. */
    	String info = "";
    	
        String[] productIds;

        productIds = map.getProductIds();

        if (productIds != null)
        {
        	LicenseInfo license = null;
        	TreeNode part = null;
        	int productLen = productIds.length;
        	
            for (int j = 0; j < productLen; j++)
            {
                final String productId = productIds[j];
                final LicenseData entry = ProductCatalog.getInstance().findByName(productId);
                
                if (entry != null)
                {
                	license = entry.activeLicense();
                	if( license != null)
                        break;
                }
                else
                {
                    Logger2.errorLine("#Product not found for productId \"" + productId + "\"!");
                }
            }
            
            if( license == null)
                info = StringTable.noLicenseMap;
            else
            	part = LicenseManager.getInstance().resolve(license.getKeyBytes());
            
        	boolean isLicensed = LicenseManager.getInstance().isContentLicensed(part);
        	
            if (!isLicensed)
            {
                if (info.length() > 0)
                {
                    info += "\n";
                }
                info += StringTable.noLicenseProRequired;
            }
            
            // An empty info means no note, so null is returned and the row gets no extra text.
            return (info.length() > 0) ? info : null;
        }
        
        return null;
    }

    private String getProviderNote(String mapName)
    {
        return (mapName.contains("Kompass")) ? StringTable.newerMapVersion : null;
    }

    /**
     * Creates the parent folder, runs one FileDownloader transfer and, after start returns, adds
     * the last file size reported to downloadedBytes. Returns false when the task was cancelled.
     */
    private boolean downloadFile(String source, String path) throws Exception
    {
    	FileOperation.mkdirs(FileOperation.parentPath(path));
    	
        // One-element array, so the anonymous downloader can store the size it reports.
        final long[] fileBytes = new long[] { 	0	};
        
        final TransferStats stats = new TransferStats();
        currentDownload = new FileDownloader(source, path, true)
        {
            @Override
            protected boolean onProgress(long bytes, long fileSize)
            {
            	fileBytes[ 0] = fileSize;
            	
                // Example: a 50 MB map gives a unit of 50,000 bytes; with 10,000,000 bytes done
                // and 2,500,000 in flight this is 250 tenths, shown as 25.0%.
                stats.progressTenths = (int) ((downloadedBytes + bytes)  / progressUnit);
                stats.speedKbps = (int) (this.getSpeed() / 1024);
                
                MapDownloadTask.this.onProgress(stats.progressTenths, stats);
                
                // Passes the task's cancel flag back to the downloader on every callback.
                return MapDownloadTask.this.isCancelled();
            }
        };
        currentDownload.start();

        downloadedBytes += fileBytes[ 0];
        
        return !this.isCancelled();
    }

    private void loadMapList()
    {
    	if( !AppContext.isNetAllowed())
    		return;
    	
        // The ticker shows the loading text until complete() clears it.
        setTicker(new ProgressToast(StringTable.loadMaps + "..."));
        TaskExecutor.executeDefault(new Task()
        {
            @Override
            public void init() throws Exception
            {
                PropertyMap2 props = new PropertyMap2();
                mapsDir = getMapsServerUrl();
                preparedMapsUrl = ServiceUrls.getNetUrl() + "/preparedmaps/";
                // Licenses are loaded before the list, so getPurchaseMessage sees them when
                // complete() builds the rows.
                ProductCatalog.getInstance().loadLicenses(LicenseManager.getInstance());

                InputStream infile = null;
                javax.microedition.io.HttpConnection file = null;
                try
                {
                    file = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(preparedMapsUrl + "preparedMaps4.mf");
                    file.setRequestMethod("GET");
                    // Any non-2xx status throws and ends init, so no partial list is stored in
                    // maps.
                    checkHttpResponse(preparedMapsUrl, file.getResponseCode());
                    infile = file.openInputStream();
                    props.load(infile);
                    final ObjectList list = new ObjectList();
                    // Keys mapPath_1 up to mapPath_(size-1) are tried: a manifest of 5 properties
                    // checks indices 1 to 4, and missing keys are skipped.
                    final int len = props.size() - 1;
                    for (int i = 0; i < len; i++)
                    {
                        int index = i + 1;
                        final String mapPath = (String) props.get("mapPath_" + index);
                        if (mapPath != null)
                        {
                            final PropertyMap2 descr = new PropertyMap2();
                            // Each earlier stream and connection are closed before the next
                            // descriptor is opened; the finally block closes only the last pair.
                            infile.close();
                            file.close();
                            final String atlasUrl = preparedMapsUrl + "atlas/" + mapPath + "/atlas.mf";
                            file = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(atlasUrl);
                            file.setRequestMethod("GET");
                            checkHttpResponse(atlasUrl, file.getResponseCode());
                            infile = file.openInputStream();
                            descr.load(infile);
                            final MultiMap map = new MultiMap(descr);
                            // The filter must equal mapName exactly; other maps are dropped from
                            // the list.
                            if (filter != null)
                            {
                                boolean isAdded = filter.equals(map.mapName);
                                if (isAdded)
                                {
                                    list.add(map);
                                }
                            }
                            else
                            {
                                list.add(map);
                            }
                        }
                    }
                    maps = new MultiMap[list.size()];
                    list.toArray((Object[]) maps);
                }
                finally
                {
                    if (infile != null)
                    {
                        try
                        {
                            infile.close();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    if (file != null)
                    {
                        try
                        {
                            file.close();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }

            @Override
            public void complete()
            {
                // Adds a free storage row first and then the map rows; with a filter set,
                // startTask follows right away.
                setTicker(null);
                if (error != null)
                {
                    Logger2.logThrowable(error);
                }
                else
                {
                    /* Build layout. */
                    final TextButton freeSpaceRow = new TextButton("", StringTable.availableStorage + formatMemorySize((int) freeMemoryMb));
                    ((TitledPanel) freeSpaceRow).setIndex(-1);
                    MapDownloadTask.this.addItem(freeSpaceRow);

                    reportMapState(null, "px");
                    if (filter != null)
                    {
                        startTask();
                    }
                }
            }
        });
    }

    /**
     * Any 2xx status passes. 503 raises the too-many-downloads message; any other code is added to
     * the text, so a 404 gives the problem message followed by "404:" and the URL.
     */
    private static void checkHttpResponse(String url, int code) throws Exception
    {
        /* Check for HTTP errors. */
        if ((code < HttpURLConnection.HTTP_OK) || (code > 299))
        {
            if (code == HttpURLConnection.HTTP_UNAVAILABLE)
            {
                throw new Exception(StringTable.errTooManyDownloads + ":" + url);
            }
            else
            {
                throw new Exception(StringTable.errDownloadProblem + code + ":" + url);
            }
        }
    }

    /**
     * Sums sizes of maps not flagged extended and needs free space strictly above that: maps of
     * 300 and 200 MB with the 200 MB one flagged need 300, so 300 MB free still fails with an
     * alert. A null map list returns false with no alert.
     */
    @Override
    public boolean canStart()
    {
        if (maps != null)
        {
            /* Check chosen map size is available. */
            int needMb = 0;
            for (int i = 0; i < maps.length; i++)
            {
                if (maps[i] != null && !maps[i].extended)
                {
                    needMb += maps[i].mapSizeMb;
                }
            }

            /* Have enough space to copy all maps? */
            if (freeMemoryMb > needMb)
            {
                return true;
            }
            else
            {
                Alerts.showAlertOrNav(StringTable.infoHeader, StringTable.lowStorage, false);
            }
        }
        return false;
    }

    @Override
    public void onFinished(boolean isCanceled)
    {
        // Maps are reloaded only when the task ends without being cancelled.
        if (!isCanceled)
            MultiMap.reloadMapsAsync();
    }

    @Override
    public void doWork()
    {
        try
        {
            // Cleared before the loop, so an earlier run's value cannot end this one.
            error = null;
            // Checked once; decides below whether vector maps are recorded as the free map.
            boolean isLicensed = LicenseManager.getInstance().hasLicense(NodeCodec.primaryRoot);
            String mapsFilesDir = preparedMapsUrl + "data/";
            /* Do map download as requested. */
            boolean allFilesExist = true;
            for (int i = 0; i < maps.length; i++)
            {
                final LayerInfo[] entries = maps[i].getEntries();
                vectorMap = maps[i].mapType.contains("vt");
                // Map and layer names are rejected when they contain a ".." segment, keeping paths
                // inside mapsDir.
                final String mapName = requireRelativePath(maps[i].mapName);
                final String atlasFileName = mapsDir + mapName + "/atlas.mf";
                final String termAtlasFileName = atlasFileName + ".tmp";

                // Maps whose atlas.mf already exists are skipped; only when every map is skipped
                // does the run end with the "already exist" exception.
                if (!FileOperation.exists(atlasFileName))
                {
                    allFilesExist = false;
                    downloadedBytes = 0;
                    totalBytes = maps[i].mapSizeMb * 1000000L;
                    // Totals of 100 bytes or less use a unit of 1, which avoids dividing by zero
                    // for tiny or zero sizes.
                    progressUnit = (totalBytes > 100) ? (totalBytes / 1000) : 1;
                    currentMapPath = mapsDir + mapName;
                    boolean isError = false;
                    try
                    {
                        /* Try to download main atlas file. */
                        downloadFile(mapsFilesDir + mapName + "/atlas.mf", termAtlasFileName);
                        
                        /* Save as source. */
                        MapFileUrl source = MapFileUrl.forLegacyDownload(mapName);

                        Bookmark bookmark = new Bookmark(source);
                        bookmark.setDisplayName(maps[i].nickName + "(" + formatMemorySize(maps[i].mapSizeMb) + ")");

                        // The bookmark file is written into the map folder during the download and
                        // deleted after the layer loop; an exception skips that deletion.
                        bookmark.save(mapsDir + mapName + "/atlas.amurl");
                        for (int j = 0; j < entries.length; j++)
                        {
                            final String layerName = requireRelativePath(entries[ j].name);
                            final String maplayerName;
                            // 3D layers keep their files in the map's root folder rather than a
                            // layer subfolder.
                            if(entries[ j].type.equalsIgnoreCase( "3D"))
                            	maplayerName = mapName;	// 3D layer files are in the map's root folder
                            else
                            	maplayerName = mapName + "/" + layerName;
                            
                            final String mapFilename = layerName + (vectorMap ? ".map" : ".pk");
                            final String mapFileName = "/" + mapFilename;
                            
                            final String termMapFileName = mapsDir + maplayerName + mapFileName + ".tmp";
                            final String mapMfFileName = mapsDir + maplayerName + "/map.mf";
                            final String termMapMfFileName = mapMfFileName + ".tmp";

                            if (!this.isCancelled())
                            {
                                // A layer whose map.mf already exists is counted by its data file
                                // size, so a resumed download skips it but progress stays correct.
                                if (!FileOperation.exists(mapMfFileName))
                                {
                                    // A stale temporary descriptor from an earlier attempt is
                                    // removed before a new download.
                                    if (FileOperation.exists(termMapMfFileName))
                                    {
                                        FileOperation.delete(termMapMfFileName);
                                    }

                                    if (downloadFile(mapsFilesDir + maplayerName + "/map.mf", termMapMfFileName))
                                    {
                                        final PropertyMap2 descr = new PropertyMap2();
                                        new app.archive.FileOperation(termMapMfFileName)
                                        {
                                            @Override
                                            protected void process(InputStream in, OutputStream out, Object dest)
                                            {
                                                descr.load(in);
                                            }
                                        }.execute();
                                        // A layer described as "Virtual" has no data file to fetch
                                        // and counts as downloaded.
                                        boolean isDownloaded = descr.getBoolean("Virtual");
                                        if (!isDownloaded)
                                        {
                                            isDownloaded = downloadFile(mapsFilesDir + maplayerName + mapFileName, termMapFileName);
                                        }
                                        if (isDownloaded)
                                        {
                                            // map.mf gets its final name only after the data file
                                            // finished, so its presence marks a complete layer;
                                            // the second argument is the new file name in the same
                                            // folder.
                                            FileOperation.renameTo(termMapMfFileName, "map.mf");
                                            if (FileOperation.exists(termMapFileName))
                                            {
                                                FileOperation.renameTo(termMapFileName, mapFilename);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // A failed or cancelled descriptor download marks the map
                                        // as failed, so the finally block deletes the atlas temp
                                        // file.
                                        isError = true;
                                    }
                                }
                                else
                                {
                                    downloadedBytes += FileOperation.fileSize(mapsDir + maplayerName + mapFileName);
                                    onProgress((int) (downloadedBytes / progressUnit), null);
                                }
                            }
                        }
                        bookmark.delete();
                    }
                    catch (Exception e)
                    {
                        isError = true;
                        throw e;
                    }
                    finally
                    {
                        // Cancelled or failed maps lose their temporary atlas; otherwise it
                        // becomes atlas.mf and completes the map.
                        if (this.isCancelled() || isError)
                        {
                            FileOperation.delete(termAtlasFileName);
                        }
                        else
                        {
                            FileOperation.renameTo(termAtlasFileName, "atlas.mf");
                        }
                    }
                }
                // Without the primary license, every vector map in the list, including skipped
                // ones, is saved under its nickname as a free map.
                if (!isLicensed && vectorMap)
                {
                    currentProductId = maps[i].nickName;
                    LicenseManager.getInstance().saveFreeMap(currentProductId, null);
                }
            }
            if (error != null)
            {
                this.cancel();
                throw error;
            }
            if (allFilesExist)
            {
                throw new Exception(StringTable.selectedMapsExist);
            }
        }
        catch (Throwable thrown)
        {
            // Rethrows checked exceptions unchanged even though doWork declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void logError(Exception exception)
    {
        // A cancelled transfer leads to the dialog offering to delete the partial map instead of
        // the normal error log.
        if (exception instanceof FileOperation.CancelException)
        {
            showPurchaseDialog();
        }
        else
        {
            super.logError(exception);
        }
    }

    @Override
    public void cancel()
    {
        // Always passed true, so before any download a cancel closes the form.
        abortDownload(true);
    }

    @Override
    public void applySelection()
    {
    }

    /**
     * For users without the primary license, selecting a map row whose sortOrder indexes maps
     * shows notices. If the selected map is a vector map and any other listed map is one too, the
     * free-version notice names the recorded free map, or that other map's nickname, and returns.
     * Otherwise a selected vector map gets that notice when it differs from the recorded free map,
     * and the "first vector map free" notice when not.
     */
    @Override
    public void onScreenChanged(ListItem scr)
    {
        if (scr != null && scr.sortOrder >= 0 && !LicenseManager.getInstance().hasLicense(NodeCodec.primaryRoot))
        {
            Enumeration licensedMaps = LicenseManager.getInstance().getFreeMapEntries();
            if (licensedMaps != null && licensedMaps.hasMoreElements())
            {
                currentProductId = (String) licensedMaps.nextElement();
            }
            for (int i = 0; i < maps.length; i++)
            {
                if (i != scr.sortOrder && maps[i].mapType.contains("vt") && maps[scr.sortOrder].mapType.contains("vt"))
                {
                	String mapName = (currentProductId == null) ? maps[i].nickName : currentProductId;
                	String errorMsg = TextUtils2.substitute(StringTable.vectorMapFreeVersion, new String[] { mapName });
                    Alerts.showSimpleNotice(StringTable.infoHeader, errorMsg);
                    return;
                }
            }
            if (maps[scr.sortOrder].mapType.contains("vt"))
            {
                if (currentProductId != null && !currentProductId.equalsIgnoreCase(maps[scr.sortOrder].nickName))
                {
                	String errorMsg = TextUtils2.substitute(StringTable.vectorMapFreeVersion, new String[] { currentProductId });
                    Alerts.showSimpleNotice(StringTable.infoHeader, errorMsg);
                    return;
                }
                Alerts.showSimpleNotice(StringTable.infoHeader, StringTable.firstVectorFree);
            }
        }
    }

    @Override
    public boolean onProgress(final int current, TransferStats stats)
    {
        // current is in tenths: 457 shows "45.7%" in the ticker and sets the gauge to 45; the
        // return value is always false.
        if (current != lastProgress)
        {
            final ProgressToast toast = this.getTicker2();
            if (toast != null)
            {
                toast.setMessage(StringTable.loadMaps + " " + formatTenths(current) + "%");
            }
            progressGauge.setProgressAsync(current / 10);
            lastProgress = current;
        }
        return false;
    }

    /** Closes the form and returns to the map. */
    @Override
    public void hide()
    {
        close();
        DisplayController2.showCanvas();
    }

    /* Ensures a name keeps the resulting path inside the maps directory. */
    private static String requireRelativePath(String name) throws Exception
    {
        if (name != null)
        {
            // Backslashes count as separators, so "a\..\b" is rejected as well; null and names
            // without ".." pass through unchanged.
            final String[] segments = name.replace('\\', '/').split("/");
            for (int i = 0; i < segments.length; i++)
            {
                if (segments[i].equals(".."))
                {
                    throw new Exception("Invalid map path: " + name);
                }
            }
        }
        return name;
    }

    /* Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to the type parameter is unchecked, so the throwable leaves unchanged; the
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
