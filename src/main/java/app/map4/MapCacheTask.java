/*
 * Deletes map files or clears cached network tiles for one map label or for a list of labels, on a
 * background task. start works on the constructor's item, while fetchList lets a FetchListTask
 * pick labels and then processes those. processItems first shows the loading ticker through
 * onStart and then runs every item under a shared lock with one progress listener. On completion
 * it logs any error and calls notifyDone, which hides the ticker and runs the onComplete callback.
 * beforeItem and afterItem are empty hooks around the locked work.
 */
package app.map4;

import app.archive.FileList;
import app.archive.FileOperation;
import app.archive.FileOperation.ProgressListener;
import k.a.p.pk.PkLocator;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.Task;
import app.util.TaskExecutor;
import shared.onyx.lang.StringTable;

public class MapCacheTask {
  private MapLabel item;
  private MapCacheAction action;
  private Object lock;
  private Runnable onComplete;

  public MapCacheTask(MapLabel item, MapCacheAction action, Object lock) {
    this.item = item;
    this.action = action;
    // A null lock gets a fresh private object, so only tasks given the same lock object wait for
    // each other.
    this.lock = lock == null ? new Object() : lock;
  }

  private void handlePath(String path, ProgressListener pl) throws Exception {
    // Delete removes the path only when it exists; ClearCache deletes the subdirectories of the
    // matching net path; any other action does nothing.
    if (action == MapCacheAction.Delete && FileOperation.exists(path)) {
      FileOperation.deleteFiles(path, pl);
    }
    else if (action == MapCacheAction.ClearCache) {
      String netpath = toNetPath(path);
      String[] files = listPackEntries(netpath);
      FileOperation.deleteAll(files, pl);
    }
  }

  private String toNetPath(String path) {
    // convert a path that has no net directory
    if (!path.contains("/net")) {
      return path.replace("/maps", "/net/maps");
    }
    return path;
  }

  /*
   * All the directories listed in the given directory path
   */
  static String[] listPackEntries(String path) throws Exception {
    if (!FileOperation.isDir(path))
      return null;
    // Only directory entries are kept, in list order; a path that is not a directory yields null
    // instead of an empty array.
    FileList fl = new FileList(0, new String[] { path }, 1);
    ObjectList<String> ol = new ObjectList<String>();
    for (int i = 0; i < fl.size(); i++) {
      FileList.FileEntry fe = fl.entryAt(i);
      if (fe.isDirectory)
        ol.add(fe.url);
    }
    String[] ra = new String[ol.size()];
    ol.toArray(ra);
    return ra;
  }

  protected void notifyDone(boolean ok) {
    DisplayController2.setTicker(false, StringTable.loadMaps);

    if (onComplete != null)
      onComplete.run();
  }

  protected void onStart(MapLabel item) {
    DisplayController2.setTicker(true, StringTable.loadMaps);
  }

  protected ProgressListener createListener() {
    return Alerts.newNavSession();
  }

  public void start() {
    processItems(null);
  }

  protected void processItem(MapLabel item, ProgressListener pl) throws Exception {
    String path = item.getText();
    // A null path or one without "/" is skipped silently.
    if (path != null && path.contains("/")) {
      if (path.contains(".pk2")) 
      {
        // For a .pk2 path, every file the locator names is deleted, but only if the first of them
        // exists.
        PkLocator pk = new PkLocator(path);
        ObjectList<String> pkfiles = pk.getFileNames();
        String[] pklist = new String[pkfiles.size()];
        pkfiles.toArray(pklist);
        if (FileOperation.exists(pklist[0])) {
          FileOperation.deleteAll(pklist, pl);
        }
      }
      else {
        String parent = FileOperation.parentPath(path);
        // E.g. "a/maps/x" has parent "a/maps", whose base name is "maps", so the path itself is
        // handled; otherwise the parent directory is handled unless the label hasText.
        String fullPath = "maps".equals(FileOperation.baseName(parent)) || item.hasText() ?  path : parent;
        handlePath(fullPath, pl);
      }
    }
  }

  void processItems(final MapLabel[] list) {
    onStart(null);
    final Object lock = this.lock;
    TaskExecutor.executeDefault(new Task() {
      @Override
      public void init() throws Exception {
        beforeItem(item);

        // Items run under the shared lock with one listener; a null list means the constructor's
        // item, and null entries in a list are skipped.
        synchronized (lock) {
          ProgressListener pl = createListener();
          if (list == null)
            processItem(item, pl);
          else
            for (int i = 0; i < list.length; i++) {
              if (list[i] != null)
                processItem(list[i], pl);
            }
        }

        afterItem(item);
      }

      @Override
      public void complete() {
        // error is set when init throws; notifyDone runs in either case, so onComplete always
        // runs.
        if (this.error != null)
          Logger2.error(StringTable.errDeleteFile, this.error);

        notifyDone(this.error == null);
      }
    });
  }

  public void fetchList() {
    new FetchListTask(item.getSource(), action) {
      @Override
      public void onSelectionDone(MapLabel[] items) {
        // A null selection skips processing and the ticker and runs onComplete directly.
        if (items != null)
          processItems(items);
        else if (onComplete != null)
          onComplete.run();

      }
    };
  }

  public MapCacheAction getAction() {
    return action;
  }

  /**
   * Returns this for chaining; it must be set before start or fetchList for the callback to run.
   */
  public MapCacheTask setOnComplete(Runnable onComplete) {
    this.onComplete = onComplete;
    return this;
  }

  protected void beforeItem(MapLabel item) {
  }

  protected void afterItem(MapLabel item) throws Exception {
  }
}
