/*
 * Android RootRegistry that gathers candidate roots from the external storage directory, from
 * removable-sounding children of it and of /mnt/, from vfat mounts in /proc/mounts and, on KitKat
 * and later, from the app's external files dirs. Candidates are probed, kept once per ID, and a
 * root under an "Android" folder also adds the path above it as read-only. A text protocol
 * collects diagnostics and is logged once. If no root is found, a device whose model contains
 * "5690" falls back to the app's files dir.
 */
package javax.microedition.io.file;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import app.archive.StorageType;
import app.archive.Typed;
import app.storage.Storage;
import app.util.Logger2;

public class StorageRootRegistry implements RootRegistry {

	/**
	 * The ID comes from the total space of the path, so any two paths reporting equal total space
	 * share an ID and only the first is kept.
	 */
	static class StorageRoot implements Typed {

		private File root;
		private String id;
		private StorageType type;

		public StorageRoot(File root, StringBuilder protocol) {
			this(root, protocol, StorageType.TYPE_UNKNOWN);
		}

		public StorageRoot(File root, StringBuilder protocol, StorageType type) {
			this.root = root;
			this.type = type;
			id = "ID" + Storage.getTotalSpace(root.getPath());
			log(protocol, "     ID: " + id);
		}

		public String getId() {
			return id;
		}

		public String getPath() {
			return root.getAbsolutePath() + "/";
		}

		@Override
		public StorageType getType() {
			return type;
		}

		@Override
		public String toString() {
			return getPath();
		}

	}

	// Folder name parts that hint at removable storage
	private static String[] SD_CARD_NAMES = { "sdcard",
			"_sd", "sd_", "emmc", "external",
			"ext_card", "extsdcard", "Removable" };

	/**
	 * A null protocol turns logging off.
	 */
	private static void log(StringBuilder protocol, String text) {
		if (protocol != null) {
			protocol.append(text);
			protocol.append("\n");
		}
	}

	/**
	 * A /proc/mounts line is split on whitespace into device, mount point and type. The mount
	 * point is kept when the third field is exactly "vfat": "/dev/x /mnt/ext vfat rw 0 0" gives
	 * "/mnt/ext". A read failure returns what was collected so far.
	 */
	private static ArrayList<String> readVfatMounts() {
		ArrayList<String> vfatMounts = new ArrayList<String>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/mounts")));
			String s;
			while ((s = br.readLine()) != null) {
				// A cheap substring test before splitting the line.
				if (-1 != s.indexOf("vfat")) {
					String[] data = s.split("\\s");
					if (data[2].equals("vfat")) {
						vfatMounts.add(data[1]);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return vfatMounts;
	}

	/**
	 * Case-insensitive substring match: "extSdCard" matches "sdcard" and "extsdcard".
	 */
	private static boolean isRemovableName(String folder) {
		if (folder == null) {
			return false;
		}

		for (int i = 0; i < SD_CARD_NAMES.length; i++) {
			if (folder.toLowerCase().indexOf(SD_CARD_NAMES[i].toLowerCase()) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every child is probed and logged, but only those with a matching name and a successful probe
	 * are added. An exception ends the scan and is logged as ERR1.
	 */
	private void scanDirectory(File parent, Hashtable<String, StorageRoot> roots,
	                           StringBuilder protocol) {

		try{
			log(protocol, "[" + parent.getName() + "]");

			File[] files = parent.listFiles();
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file == null) {
					continue;
				}

				String name = file.getName();
				boolean isRemovable = isRemovableName(name);

				log(protocol, "  name: " + name + " Known: " + isRemovable);

				StorageRoot root = probePath(parent.getAbsolutePath() + "/" + name, protocol);
				if (root != null && isRemovable) {
					addRoot(root, roots, protocol);
				}
			}
		}catch(Exception ex) {
			log(protocol, "ERR1: "+ex.getMessage()+" "+ex);
		}
	}

	/**
	 * A writable directory becomes an unknown-type root, and a non-writable path whose canonical
	 * form contains "Android" becomes read-only. Anything else, or any exception, gives null.
	 */
	private StorageRoot probeRoot(File file, StringBuilder protocol) {
		try {
			log(protocol, " url: " + file + " exists: " + file.exists()
			    + " isDirectory: " + file.isDirectory() + " canWrite: "
			    + file.canWrite());
			    

			if (canWriteTo(file)) {
				return new StorageRoot(file, protocol);
			}
			
			// Non-writable paths inside an "Android" folder become read-only roots
			if(file.getCanonicalPath().contains("Android")) {
				return new StorageRoot(file, protocol, StorageType.TYPE_EXTERN_READONLY);
			}

		} catch (Exception e) {
			
			log(protocol, "     ERR0: " + e.getMessage()+" "+e);
			e.printStackTrace(Logger2.out);
		}
		return null;
	}

	private StorageRoot probePath(String path, StringBuilder protocol) {
		return probeRoot(new File(path), protocol);
	}

	/**
	 * The first root with a given ID wins, and later ones are only logged.
	 */
	private static void addRoot(StorageRoot root, Hashtable<String, StorageRoot> roots, 
				StringBuilder protocol) {
		
		if (roots.get(root.getId()) != null) {
			log(protocol,
					"   ERR2: Already existing, Root ID: " + root.getId());
			return;
		}

		roots.put(root.getId(), root);
	}

	/**
	 * A missing, non-directory, read-only or hidden path fails at once.
	 */
	@Override
	public boolean canWriteTo(File root) {
		if (!root.exists() || !root.isDirectory() || !root.canWrite() || root.isHidden()) {
			return false;
		}

		// Additional check for android: try to create a temporary file
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The temp file is deleted right away; any exception here counts as not writable.
			try {
				File testFile = File.createTempFile("tmp", ".txt", root);
				if (testFile.exists()) {
					testFile.delete();
				}
				// canWrite == true
			} catch (Exception e) {
				e.printStackTrace();
				Logger2.write("Verify write access: " + root + " " + e);
				return false;
			}
		}
		return true;
	}

	@Override
	public Enumeration<Typed> getRoots() {

		StringBuilder protocol = new StringBuilder();

		// Roots are keyed by their ID, so the same storage is added only once
		Hashtable<String, StorageRoot> roots = new Hashtable<String, StorageRoot>();
		

		// Added as internal storage without a write check, provided its listing is readable.
		File external = Environment.getExternalStorageDirectory();
		String extStorage = external.getAbsolutePath() + "/";
		log(protocol, "Root: " + extStorage);

		if (external.exists()) {
			if (external.listFiles() != null) {
				try {
					StorageRoot existingRoot = new StorageRoot(external, protocol,
							StorageType.TYPE_INTERN);
					addRoot(existingRoot, roots, protocol);
				} catch (Exception e) {
					log(protocol, "ERR4: " + e);
				}
			}

			// Its children are scanned even when its own listing was null.
			scanDirectory(external, roots, protocol);
		}

		try {
			scanDirectory(new File("/mnt/"), roots, protocol);
		} catch (Exception e) {
			log(protocol, "ERR3: " + e.getMessage()+" "+e);
		}

		ArrayList<String> vfat = readVfatMounts();
		for (String item : vfat) {
			StorageRoot root = probePath(item, protocol);
			if (root != null) {
				addRoot(root, roots, protocol);
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Process the app's external files dirs as root candidates
			File[] roots2 = MIDlet.currentContext.getExternalFilesDirs(null);

			if (roots2 != null) {
				for (File file : roots2) {
					if (file != null) {
						StorageRoot root = probeRoot(file, protocol);
						if (root != null) {
							addRoot(root, roots, protocol);
						}
					}
				}
			}
		}

		Vector<Typed> result = new Vector<Typed>();
		
		// Hashtable order is unspecified, so the result order is not fixed. A read-only parent is
		// placed just before its child root and is not checked against other roots:
		// "/storage/ext/Android/data/x/files/" adds "/storage/ext/".
		for (StorageRoot item : roots.values() ) {
			String path = item.getPath();
			int pos = path.indexOf("Android");
			if(pos != -1) {
				// For a root inside an "Android" folder, also add the 
				// path above it as a read-only root.
				String absPath = path.substring(0, pos);
				File file = new File(absPath);
				if(file.exists()) {
					try{
						StorageRoot emuRoot = new StorageRoot(file, 
							protocol, StorageType.TYPE_EXTERN_READONLY);
							
						result.add(emuRoot);
					}catch(Exception ex) {}				
				}
			}

			result.add(item);
		}

		// Logged before the fallback, so an ERR5 from the fallback is not part of this text.
		Logger2.logEarly(protocol.toString());

		
		if(result.size() == 0) {
			// Fallback for the model "5690": use the app's files dir as root

			MIDlet midlet = (MIDlet)MIDlet.getContext();
			if(midlet != null) {
				String model = midlet.getProperty("Model");

				if(model != null && model.indexOf("5690") != -1) {
					
					File baseFile = MIDlet.getContext().getFilesDir();
					if(!baseFile.exists())
						baseFile = null;
					// The files dir must exist and be listable before it is used as a root.
					if(baseFile != null && baseFile.list() == null)
						baseFile = null;
					
					if(baseFile != null) {
						try{
							StorageRoot emuRoot = new StorageRoot(baseFile, 
										protocol);

							result.add(emuRoot);
						}catch(Exception ex) {
							log(protocol, "ERR5: "+ex);
						}				
					}
				}
			}
		}

		return result.elements();
	}	
}
