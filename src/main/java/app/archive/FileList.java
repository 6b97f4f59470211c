/*
 * Builds lists of file entries either by recursively scanning local folders through file
 * connections or by parsing text records of name, size, modification time and a directory marker,
 * and compares two such lists. Every entry enters through addEntry, which applies the optional
 * mapper filter, appends to an insertion-ordered list and indexes the entry under a normalized
 * name, keeping the newest per key. diff walks one list, looks each entry up by name in the other,
 * links the pair and records a change kind. A "--" prefix on the last name part marks an entry as
 * removed, and withoutRemoved and withoutMatchedRemovals derive filtered copies.
 */
package app.archive;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import app.util.LocalPath;
import app.util.Mapper;
import app.util.MathUtil;
import app.util.ObjectList;
import app.util.OrderMode;
import app.util.TextUtils2;
import app.util.ValueComparator;

public class FileList {
    /**
     * Holds every added entry in order, including several that share a normalized name;
     * entryByName keeps only one of those per key.
     */
    private ObjectList<FileEntry> entries;
    private Hashtable<String, FileEntry> entryByName;
    /**
     * A negative value, -1 by default, means no depth limit; otherwise folders deeper than this
     * level are not listed, so with 0 the root's children are visited but folders at level 1 are
     * not opened.
     */
    public int maxDepth;
    /**
     * Substring tested against child names; when any child of a folder contains it, that folder's
     * subfolders are not descended into, though its files are still added.
     */
    private String nameFilter;
    /**
     * When set, an entry is kept only if map returns a non-null value for it.
     */
    private Mapper<FileEntry, Object> filter;
    /**
     * Bit value 1 makes scan add folders below the root as entries too.
     */
    private int flags;

    /**
     * One file or folder with its size, modification time in milliseconds and a name relative to a
     * scan root; remote marks entries parsed from a record rather than read from a file
     * connection.
     */
    public static class FileEntry {
        public boolean isDirectory;
        public long size;
        public long modified;
        /**
         * Set by diff from compareWith: 0 unchanged, 1 this copy older, 2 this copy newer, 3 sizes
         * differ.
         */
        int changeKind;
        public String url;
        public String name;
        private boolean remote;
        /**
         * The entry with the same normalized name in the other list, set by diff; originalName
         * reads its name.
         */
        public FileEntry counterpart;
        private boolean markedRemoved;

        public FileEntry(boolean remote, LocalPath path, javax.microedition.io.file.FileConnection fc) {
            this.remote = remote;
            this.isDirectory = fc.isDirectory();
            if (!this.isDirectory) {
                this.size = fc.length();
            }
            this.modified = fc.lastModified();
            String filePath = this.isDirectory ? fc.getDirectoryPath() : TextUtils2.ensureTrailingSlash(fc.getDirectoryPath()) + fc.getName();
            this.url = "file://" + (filePath.startsWith("/") ? filePath : "/" + filePath);
            if (path != null) {
                this.name = path.relativePath(this.url);
            }
        }

        /**
         * Builds the entry from a read-only connection and closes it in finally, after the
         * constructor has copied every value it needs; a null connection or a missing path throws
         * instead of returning null.
         */
        public static FileEntry fromPath(LocalPath path, String fileUrl) throws Exception {
            javax.microedition.io.file.FileConnection d = null;
            try {
                d = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open(fileUrl, 1);
                if (d == null) {
                    throw new Exception("Opening folder/file: \"" + fileUrl + "\" failed!");
                } else if (d.exists()) {
                    return new FileEntry(false, path, d);
                } else {
                    throw new Exception("Opening folder/file: \"" + fileUrl + "\" failed(2)!");
                }
            } finally {
                if (d != null) {
                    d.close();
                }
            }
        }

        /**
         * Applying it twice gives the same string, since an existing "--" prefix is not doubled.
         */
        public static String withDashes(String fileName) {
            String base = FileOperation.baseName(fileName);
            if (base.startsWith("--")) {
                return base;
            }
            return "--" + base;
        }

        FileEntry(boolean remote, String record) {
            this.remote = remote;
            loadRecord(record);
        }

        /**
         * Any field count other than four leaves the fields untouched, so a new entry keeps a null
         * name, which readList uses to drop it. A non-numeric size or time throws
         * NumberFormatException. Example: "a/b.txt;12;1000;f" gives a 12-byte file, as only "d"
         * marks a folder.
         */
        public void loadRecord(String record) {
            String[] parts = TextUtils2.splitString(record, ';', 4);
            if (parts.length == 4) {
                this.name = parts[0];
                this.size = Long.parseLong(parts[1]);
                this.modified = Long.parseLong(parts[2]);
                this.isDirectory = parts[3].equals("d");
            }
        }

        public Date modifiedDate() {
            return new Date(this.modified);
        }

        public String toString() {
            return (this.remote ? "R " : "L ") + this.name + " size: " + this.size + " changed: " + this.modified + " " + modifiedDate().toString();
        }

        /**
         * A name already marked is returned whole; otherwise "--" goes before the last part, kept
         * inside its parent folder when addFolder is true. baseName below undoes this.
         */
        public String displayName(boolean addFolder) {
            String baseName = FileOperation.baseName(this.name);
            String parent = FileOperation.parentPath(this.name);
            if (baseName.startsWith("--")) {
                return this.name;
            }
            if (addFolder) {
                return FileOperation.joinPath(parent, "--" + baseName);
            }
            return "--" + baseName;
        }

        public String shortName() {
            return FileOperation.baseName(this.name);
        }

        public String originalName() {
            return this.counterpart != null ? this.counterpart.name : this.name;
        }

        /**
         * Strips "--" from the last name part and rejoins it with a non-empty parent; unmarked
         * names are returned unchanged.
         */
        public String baseName() {
            String baseName = FileOperation.baseName(this.name);
            String parent = FileOperation.parentPath(this.name);
            if (!baseName.startsWith("--")) {
                return this.name;
            }
            String rest = baseName.substring(2);
            if (parent == null || parent.length() == 0) {
                return rest;
            }
            return FileOperation.joinPath(parent, rest);
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * A size difference wins over any date result. Times are compared in whole seconds, so
         * 1500 ms and 1999 ms both count as second 1 and compare equal; a zero time on either
         * side, or byDate false, skips the date test and gives 0.
         */
        public int compareWith(FileEntry other, boolean byDate) {
            if (other.size != this.size) {
                return 3;
            }
            if (byDate && this.modified != 0 && other.modified != 0) {
                long ourTime = this.modified / 1000;
                long theirTime = other.modified / 1000;
                if (ourTime < theirTime) {
                    return 1;
                }
                if (ourTime > theirTime) {
                    return 2;
                }
            }
            return 0;
        }

        public boolean isRemoved() {
            if (this.markedRemoved) {
                return true;
            }
            return FileOperation.baseName(this.name).startsWith("--");
        }

        public void markRemoved() {
            this.markedRemoved = true;
        }
    }

    /**
     * Returns entries of currentList that are missing from newList, newer than their match, or
     * differ in size; entries found only in newList are not reported. Matched entries of
     * currentList are changed in place, getting counterpart and changeKind even when left out as
     * unchanged or older.
     */
    public static FileList diff(boolean debug, boolean changeByDate, FileList currentList, FileList newList) {
        FileList result = new FileList();
        int s = currentList.size();
        for (int i = 0; i < s; i++) {
            FileEntry f = currentList.entryAt(i);
            // Matching goes through the normalized-name index, so when several entries of newList
            // share a key, the newest one is compared.
            FileEntry nf = newList.lookupEntry(f);
            if (nf == null) {
                result.addEntry(f);
            } else {
                f.counterpart = nf;
                int type = f.compareWith(nf, changeByDate);
                if (debug) {
                    System.out.println("change: " + type + " " + f + " / " + nf);
                }
                f.changeKind = type;
                if (type == 2) {
                    result.addEntry(f);
                } else if (type == 3) {
                    result.addEntry(f);
                }
            }
        }
        return result;
    }

    private boolean passesFilter(FileEntry f) {
        return this.filter == null || this.filter.map(f) != null;
    }

    /**
     * The string is turned into bytes and read back with the platform default charset.
     */
    public static FileList fromString(String list) {
        ByteArrayInputStream b = new ByteArrayInputStream(list.getBytes());
        LineReader r = new LineReader(new InputStreamReader(b));
        FileList result = new FileList();
        result.readList(r);
        return result;
    }

    private boolean matchesFilter(String name) {
        return (this.nameFilter == null || name == null || !name.contains(this.nameFilter)) ? false : true;
    }

    private boolean anyMatchesFilter(String[] list) {
        if (this.nameFilter == null || list == null) {
            return false;
        }
        for (int i = 0; i < list.length; i++) {
            if (matchesFilter(list[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Missing paths are ignored, files are added at any level, and folders are listed only when
     * goDeep is true, the depth limit allows it and shouldScan agrees. Each folder's connection
     * stays open while its children are scanned, so one connection per recursion level is held.
     * Example with nameFilter "x": a folder holding x.dat and a subfolder adds x.dat but scans the
     * subfolder with goDeep false, which returns before adding or listing it.
     */
    private void scan(LocalPath path, String url, int level, boolean goDeep) throws Exception {
        javax.microedition.io.file.FileConnection d = null;
        try {
            d = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open(url, 1);
            if (d == null) {
                throw new Exception("Opening folder/file: \"" + url + "\" failed!");
            } else if (d.exists()) {
                if (d.isDirectory()) {
                    if (!goDeep) {
                        return;
                    }
                    // A root folder is never added as an entry.
                    if (level > 0 && isFlagged()) {
                        addFromConnection(false, path, d);
                    }
                    if (this.maxDepth >= 0 && level > this.maxDepth) {
                        return;
                    }
                    if (shouldScan(url, level)) {
                        String[] list = d.list();
                        // Decided once per folder from all child names, before any child is
                        // visited.
                        boolean descend = !anyMatchesFilter(list);
                        for (int j = 0; j < list.length; j++) {
                            scan(path, TextUtils2.ensureTrailingSlash(url) + list[j], level + 1, descend);
                        }
                        return;
                    }
                    return;
                }
                addFromConnection(false, path, d);
            }
        } finally {
            if (d != null) {
                d.close();
            }
        }
    }

    /**
     * Keeps the text before the first "#" followed by FileOperation.extension of the full name;
     * names without "#" are unchanged.
     */
    private String normalizeName(String name) {
        int tri = name.indexOf("#");
        if (tri < 0) {
            return name;
        }
        return name.substring(0, tri) + FileOperation.extension(name);
    }

    /**
     * The entry is always appended when it passes the filter, but the index is replaced only by a
     * strictly newer time, so with equal times the first one added stays indexed.
     */
    protected void addEntry(FileEntry e) {
        if (passesFilter(e)) {
            this.entries.append(e);
            String name = normalizeName(e.name);
            FileEntry previous = this.entryByName.get(name);
            if (previous == null || e.modified > previous.modified) {
                this.entryByName.put(name, e);
            }
        }
    }

    /**
     * Drops removed-marked entries whose unmarked name is found in this same list, so "--b.txt"
     * disappears when "b.txt" is present, while a "--" entry with no unmarked twin is kept.
     */
    public FileList withoutMatchedRemovals() {
        FileList result = new FileList();
        for (int i = 0; i < size(); i++) {
            FileEntry entry = entryAt(i);
            if (!(entry.isRemoved() && lookup(entry.baseName()) != null)) {
                result.addEntry(entry);
            }
        }
        return result;
    }

    public FileEntry findByNameSuffix(String suffix) {
        for (int i = 0; i < size(); i++) {
            FileEntry e = entryAt(i);
            if (e.name.endsWith(suffix)) {
                return e;
            }
        }
        return null;
    }

    /**
     * XOR makes the result independent of entry order, and lowercasing makes it ignore name case;
     * with the flag set the low 32 bits of each modification time are mixed in. An empty list
     * gives 1, and two entries with equal contributions cancel each other.
     */
    public int computeHash(boolean sizes) {
        int size = size();
        int result = 1;
        for (int i = 0; i < size; i++) {
            FileEntry file = entryAt(i);
            result ^= file.name.toLowerCase().hashCode();
            if (sizes) {
                result ^= (int) file.modified;
            }
        }
        return result;
    }

    /**
     * Sorts the compacted raw array into a second array with the order mode's comparator, then
     * copies it into a typed array of the same length.
     */
    public FileEntry[] toArray(OrderMode orderMode) {
        ValueComparator comparator = orderMode.getComparator();
        this.entries.compact();
        Object[] orig = this.entries.rawArray();
        Object[] result = new Object[orig.length];
        MathUtil.sort(orig, result, 0, comparator);
        int size = result.length;
        FileEntry[] action = new FileEntry[size];
        for (int i = 0; i < size; i++) {
            action[i] = (FileEntry) result[i];
        }
        return action;
    }

    public FileList(int maxDepth, String[] localFolders) throws Exception {
        this(maxDepth, localFolders, 0, null, null);
    }

    public FileList(int maxDepth, String[] localFolders, String nameFilter) throws Exception {
        this(maxDepth, localFolders, 0, null, nameFilter);
    }

    FileList() {
        this.entries = new ObjectList<>();
        this.entryByName = new Hashtable<>();
        this.maxDepth = -1;
    }

    public FileList(int maxDepth, String[] localFolders, int flags) throws Exception {
        this(maxDepth, localFolders, flags, null, null);
    }

    /**
     * Settings are stored before scanning because scan reads maxDepth, flags, the filter and
     * nameFilter; each folder is scanned from level 0 with descent on, and any scan exception
     * aborts construction.
     */
    public FileList(int maxDepth, String[] localFolders, int flags, Mapper<FileEntry, Object> mapper, String nameFilter) throws Exception {
        this.entries = new ObjectList<>();
        this.entryByName = new Hashtable<>();
        this.maxDepth = -1;
        this.flags = flags;
        int size = localFolders.length;
        this.maxDepth = maxDepth;
        this.filter = mapper;
        this.nameFilter = nameFilter;
        for (int i = 0; i < size; i++) {
            LocalPath path = new LocalPath(localFolders[i]);
            scan(path, path.getPath(), 0, true);
        }
    }

    /**
     * Hook that subclasses can override to skip listing a folder; it is called only after the
     * depth check, with the folder URL and level.
     */
    protected boolean shouldScan(String url, int depth) {
        return true;
    }

    public FileEntry entryAt(int i) {
        return this.entries.elementAt(i);
    }

    /**
     * Returns the newest entry among those sharing the normalized key, or null.
     */
    public FileEntry lookup(String name) {
        return this.entryByName.get(normalizeName(name));
    }

    public FileEntry lookupEntry(FileEntry e) {
        return this.entryByName.get(normalizeName(e.name));
    }

    public int size() {
        return this.entries.size();
    }

    /**
     * Names with no entry are skipped; the result follows the order of names.
     */
    public ObjectList<FileEntry> lookupAll(ObjectList<String> names) {
        ObjectList<FileEntry> result = new ObjectList<>();
        Iterator<String> iter = names.iterator();
        while (iter.hasNext()) {
            FileEntry e = lookup(iter.next());
            if (e != null) {
                result.add(e);
            }
        }
        return result;
    }

    public boolean isFlagged() {
        return (this.flags & 1) == 1;
    }

    /**
     * While no line has been counted yet, lines starting with "filelist" are skipped as headers;
     * blank lines are skipped but counted, and lines that do not split into four fields are
     * dropped. Parsed entries are marked remote.
     */
    public void readList(LineReader input) {
        int index = 0;
        while (true) {
            String line = input.readLine();
            if (line == null) {
                return;
            }
            if (index != 0 || !line.startsWith("filelist")) {
                if (line.trim().length() > 0) {
                    FileEntry entry = new FileEntry(true, line);
                    if (entry.name != null) {
                        addEntry(entry);
                    }
                }
                index++;
            }
        }
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < size(); i++) {
            result.append(entryAt(i) + "\n");
        }
        return result.toString();
    }

    /**
     * Copies go through addEntry again on a new list that has no mapper filter.
     */
    public FileList withoutRemoved() {
        FileList result = new FileList();
        for (int i = 0; i < size(); i++) {
            FileEntry entry = entryAt(i);
            if (!entry.isRemoved()) {
                result.addEntry(entry);
            }
        }
        return result;
    }

    private void addFromConnection(boolean remote, LocalPath path, javax.microedition.io.file.FileConnection fc) {
        addEntry(new FileEntry(remote, path, fc));
    }
}
