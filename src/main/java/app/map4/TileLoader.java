/*
 * Loads map tile images on a background task. request queues tile keys, deduplicated by x, y and
 * zoom, and submits the loader to TaskExecutor. run walks the queue twice, loading with
 * checkCloudsForTile true and then false, and pollLoaded hands finished tiles to the caller and
 * removes them. The queue is guarded by this object's monitor while each load runs outside it, so
 * requests, cancels and polls interleave with loading. Once four queued tiles hold images, run
 * waits until callers take or release some.
 */
package app.map4;

import lombok.SneakyThrows;

import app.archive.HttpClient;
import app.archive.InvalidVersionException;
import app.geo.Coordinate;
import app.ui.BitmapImage;
import app.ui2.DisplayController2;
import app.util.ElementId;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.TaskExecutor;
import device.info.DeviceInfo;
import shared.onyx.microedition.lcdui.ContentHolder;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.MapItemBuilder;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MultiMap;

public class TileLoader implements Runnable
{
  private boolean stopRequested;
  private boolean restartScan;

  /**
   * Equality and hash use only x, y and zoom, so a fresh key finds a queued entry whatever its
   * image.
   */
  public static class Tile
  {
    public int x;
    public int y;
    public int zoom;
    public TileLoader loader;

    Tile(int x, int y, int zoom, TileLoader loader)
    {
      this (x, y, zoom);
      this.loader = loader;
    }

    Tile(int x, int y, int zoom)
    {
      super();
      this.x = x;
      this.y = y;
      this.zoom = zoom;
    }

    public int priority;

    public void release()
    {
      try
      {
        synchronized (loader)
        {
          // Counted before this image is cleared: four or more means run had reached its cap, so
          // the loader is scheduled again.
          int loadedImages=loader.countLoaded();
          if (image != null)
          {
            if (image instanceof ContentHolder)
            {
              ((ContentHolder) image).setHighlighted2(false);
            }
            image = null;
          }
          if (loadedImages >= 4)
          {
            TaskExecutor.executeWithFlag(loader, ElementId.IMAGE_THREAD, 0, false);
          }
        }
      }
      catch (Exception e)
      {
        Logger2.logErrorDetail("cleanUp ", e);
      }
    }

    public BitmapImage image;

    @Override
    public boolean equals(Object obj)
    {
      Tile t2=(Tile) obj;
      return x == t2.x && y == t2.y && zoom == t2.zoom;
    }

    @Override
    public int hashCode()
    {
      return x ^ y ^ zoom;
    }

    @Override
    public String toString()
    {
      return "(" + x + "," + y + "," + zoom + ") " + (image);
    }
  }

  private ObjectList tileQueue=new ObjectList();
  private MapDescriptor[] tiles;
  private int quality;

  @SneakyThrows
  private void loadTile(Tile tile, boolean checkCloudsForTile)
  {
    int zoom=tile.zoom;
    // One descriptor per zoom level; an unknown level leaves the tile without an image.
    if (tiles == null || zoom < 0 || zoom >= tiles.length)
    {
      return;
    }
    MapDescriptor map=tiles[zoom];
    MapDescriptor.MapInfo mapInfo=map.getInfo();
    // Coordinates are divided by the tile size: with 256-pixel tiles, x 700 falls in column 2.
    MapTile mapTile=MapTile.create(map, tile.x / mapInfo.tileWidth, tile.y / mapInfo.tileHeight);
    try
    {
      mapTile.load(null, checkCloudsForTile);
    }
    catch (InvalidVersionException e)
    {
      AppHost host=AppContext.getApp();
      MapItemBuilder item=new MapItemBuilder();
      item.setVisible(true);
      host.setSelection(item);
    }
    try
    {
      if (mapTile.isReady())
      {
        try
        {
          BitmapImage image=mapTile.getImageAt(quality);
          if (image != null)
          {
            // Mipmaps are built before the image is set on the tile, so loaded counts and polls
            // see only finished images.
            image.buildMipmaps();
            tile.image = image;
          }
        }
        catch (Exception e)
        {
          Logger2.logErrorDetail("load Image Error TextureMap: " + mapTile, e);
        }
      }
    }
    catch (Exception e)
    {
      Logger2.logErrorDetail("load Image Err", e);
      throw e;
    }
    finally
    {
      mapTile.release();
    }
  }

  public synchronized void stop()
  {
    shutdown(false);
  }

  /**
   * stopRequested is checked and cleared only during run's second pass.
   */
  public synchronized void shutdown(boolean allowInterruption)
  {
    stopRequested = true;
    int tilec=tileQueue.size();
    for (int i=0; i < tilec; i++)
    {
      Tile t=(Tile) tileQueue.elementAt(i);
      if (t != null)
      {
        t.release();
      }
    }
    tileQueue.clearAll();
    if (allowInterruption)
    {
      HttpClient.interrupted = true;
    }
  }

  public synchronized void cancel(int x, int y, int zoom)
  {
    // The queued entry found by its coordinates is the one that gets released.
    Tile t=new Tile(x, y, zoom);
    if (tileQueue.contains(t))
    {
      Tile rm=(Tile) tileQueue.removeAndGet(t);
      if (rm!=null)
      {
        rm.release();
      }
    }
  }

  public int countLoaded()
  {
    int loadedImages;
    loadedImages = 0;
    Object[] tileA=tileQueue.getItems();
    int tilec=tileQueue.size();
    for (int i=0; i < tilec; i++)
    {
      Tile t=(Tile) tileA[i];
      if (t != null && t.image != null)
      {
        loadedImages++;
      }
    }
    return loadedImages;
  }

  public TileLoader(MultiMap mapDescriptor)
  {
    init(mapDescriptor);
  }

  public void init(MultiMap mapDescriptor)
  {
    tiles = new MapDescriptor[mapDescriptor.getEntryCount()];
    if (tiles.length > 0)
    {
      for (int i=0; i < tiles.length; i++)
      {
        tiles[i] = mapDescriptor.getDescriptor(i);
      }
      tiles[0].getDisplayName(true);
      tiles[0].isPackedFile();
    }
    int mem=DeviceInfo.instance.getTotalMemory();
    float bug=DeviceInfo.instance.getMaxCpuFreq() / 1000.0f;
    if (bug == 0)
    {
      bug = DeviceInfo.instance.getBogoMips();
    }
    int scrS=DisplayController2.instance.getTopOffset();
    int miniS=DisplayController2.instance.getMinOffset();
    scrS = scrS > miniS ? scrS : miniS;
    // Quality is 4 for low memory, 1 for a CPU value of at least 799 with a screen over 512, 2 for
    // at least 299 with a screen over 256, and 4 otherwise.
    if (mem < 240000)
    {
      quality = 4;
    }
    else if (bug >= 799 && scrS > 512)
    {
      quality = 1;
    }
    else if (bug >= 299 && scrS > 256)
    {
      quality = 2;
    }
    else
    {
      quality = 4;
    }
    // Tiles at most 256 wide halve the value: 4 becomes 2 and 2 becomes 1.
    if (tiles.length > 0 && mapDescriptor.getDescriptor(0).getInfo().tileWidth <= 256 && quality > 1)
    {
      quality = quality >> 1;
    }
  }

  public synchronized Tile pollLoaded()
  {
    Tile t=null;
    int ci=tileQueue.size();
    if (ci > 0)
    {
      // Scans from the end for a tile with an image and removes it. If none has one, the first
      // queued tile comes back still queued with a null image, so callers must check image; an
      // empty queue gives null.
      for (int j=ci - 1; j >= 0; j--)
      {
        t = (Tile) tileQueue.elementAt(j);
        if (t.image != null)
        {
          break;
        }
      }
    }
    else
    {
      return t;
    }
    if (t.image != null)
    {
      tileQueue.removeItem(t);
    }
    return t;
  }

  public void request(int tx, int ty, int zoom)
  {
    Tile tile=new Tile(tx, ty, zoom, this);
    synchronized (this)
    {
      if (!tileQueue.contains(tile))
      {
        // Zoom 3 goes to the front and makes run restart its scan; the task is submitted even for
        // a tile that is already queued.
        if (zoom == 3)
        {
          tileQueue.insertAt(tile, 0);
          restartScan = true;
        }
        else
        {
          tileQueue.append(tile);
        }
      }
    }
    TaskExecutor.submit(this, ElementId.SYNC_THREAD, 0, false,1000);
  }

  public Coordinate getPoint(int tx, int ty, int zoom)
  {
    if (zoom < tiles.length)
      return tiles[zoom].toPoint(tx, ty);
    return null;
  }

  public int[] toTileCoords(float lon, float lat, int zoom)
  {
    if (zoom < tiles.length)
    {
      int[] tps=tiles[zoom].locate(new Coordinate(lon, lat, 0));
      return tps;
    }
    return null;
  }

  @Override
  public void run()
  {
    int ci=tileQueue.size();
    Tile t=null;
    try
    {
      int loadedImages;
      int i=0;
      while (i < ci)
      {
        synchronized (this)
        {
          loadedImages = countLoaded();
          ci = tileQueue.size();
          // At four loaded tiles, wait(100) frees the monitor and retries the same index; past the
          // end of the queue, the pass ends.
          if (ci <= i || loadedImages >= 4)
          {
            if (loadedImages >= 4)
            {
              wait(100);
              continue;
            }
            break;
          }
          t = (Tile) tileQueue.elementAt(i);
          // The tile at the old index is still handled before the restart. With A loaded from [A,
          // B], inserting C gives [C, A, B]; index 1 yields A again, which is skipped as loaded,
          // and C follows.
          if (restartScan)
          {
            restartScan=false;
            i=0;
          }
          else{
            i++;
          }
        }
        if (t.image == null)
        {
          loadTile(t, true);
        }
        synchronized (this)
        {
          // A tile that was cancelled or dropped during its load is no longer queued, so its image
          // is released here.
          if (!tileQueue.contains(t))
          {
            t.release();
          }
        }
      }
      i=0;
      // Second pass: loads without the cloud check, can be stopped by shutdown, and ends run when
      // the queue runs out.
      while (i < ci)
      {
        if (stopRequested)
        {
          stopRequested = false;
          return;
        }
        synchronized (this)
        {
          loadedImages = countLoaded();
          ci = tileQueue.size();
          if (ci <= i || loadedImages >= 4)
          {
            if (loadedImages >= 4)
            {
              wait(100);
              continue;
            }
            return;
          }
          t = (Tile) tileQueue.elementAt(i);
          if (restartScan)
          {
            restartScan=false;
            i=0;
          }
          else{
            i++;
          }
        }
        if (t.image == null)
        {
          loadTile(t, false);
        }
        synchronized (this)
        {
          if (!tileQueue.contains(t))
          {
            t.release();
          }
        }
      }
    }
    catch (InterruptedException e1)
    {
      // Interruption while waiting stops the loader and clears the queue.
      stop();
    }
    catch (Exception e)
    {
      synchronized (this)
      {
        if (t != null)
        {
          // Other failures drop and release the tile in hand and log the error; the remaining
          // tiles stay queued.
          Tile rm=(Tile) tileQueue.removeAndGet(t);
          if (rm!=null)
          {
            rm.release();
          }
        }
      }
      Logger2.logErrorDetail("Laden fehlgeschlagen:", e);
    }
  }
}
