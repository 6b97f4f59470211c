/*
 * Installs the Android-backed implementations behind the app's static service hooks in a single
 * init call. These cover logging, encoding, storage, resources, navigation defaults, the UI-thread
 * runner, connection factories, archive handlers and a media-file listener. The singleton also
 * keeps the PlatformInfo passed in so getSettings can return it; until init runs that value is
 * null. Code that relies on any of these hooks needs init to have run first.
 */
package app.platform;

import java.io.File;

import javax.microedition.io.HttpConnectionFactory;
import javax.microedition.io.SocketConnectionFactory;
import javax.microedition.midlet.MIDlet;

import app.archive.PageCache;
import app.archive.ResourceOpener;
import app.db.SqliteDatabaseFactory;
import app.log2.Log2;
import app.log2.Logger;
import app.nav.DistanceNavSettings;
import app.nav.NavDefaults;
import app.nav.turn.TurnIcons;
import app.resource.AndroidResourceSource;
import app.resource.ResourceHelper;
import app.storage.FileStorageInfo;
import app.storage.Storage;
import app.ui.PlatformHost;
import app.util.Codec;
import app.util.Logger2;
import app.util.PlatformInfo;
import app.util.Receiver;
import app.util.TaskExecutor;

public class AppInitializer
{

	private PlatformInfo settings;

	private static AppInitializer instance = new AppInitializer();

	public static PlatformInfo getSettings()
	{
		return instance.settings;
	}

	public static AppInitializer getInstance()
	{
		return instance;
	}

	public void init(PlatformInfo settingsParam)
	{

		settings = settingsParam;

		// init log2
		Logger logger = new Logger()
		{

			@Override
			public void info(String message)
			{
				// Info messages are forwarded at level 0.
				Logger2.info(message, 0);
			}

			@Override
			public void error(String message, Throwable throwable)
			{
				Logger2.error(message, throwable);
			}

			@Override
			public void printError(String message, Throwable throwable)
			{
				Logger2.logErrorDetail(message, throwable);
			}

		};
		Log2.setLogger(logger);

		// init codec
		Codec.setImpl(new Base64Encoder());

		// init storage
		Storage.setProvider(new FileStorageInfo());

		javax.microedition.io.file.FileRoots.setRegistry(new javax.microedition.io.file.StorageRootRegistry());

		// init resource handling
		ResourceHelper.setSource(new AndroidResourceSource());

		// init nav
		NavDefaults.setDefaults(new DistanceNavSettings());
		TurnIcons.initTurns();

		// init task runner
		TaskExecutor.setUiRunner(new Receiver<Runnable>()
		{

			@Override
			public void accept(Runnable runnable)
			{
				// Each task is posted to the UI thread through the host instance, looked up with a
				// null argument at every call.
				PlatformHost.getInstance(null).runOnUiThread(runnable);
			}

		});

		// init connection handlers
		javax.microedition.io.Connector.register(new HttpConnectionFactory());
		javax.microedition.io.Connector.register(new SocketConnectionFactory());

		// init archive data providers
		ResourceOpener.setHandlers(PageCache.getInstance(), SqliteDatabaseFactory.instance);

		// register file listener
		javax.microedition.io.file.FileConnection.setListener(new Receiver<File>()
		{

			@Override
			public void accept(File file)
			{
				// pass track, GPX, info and text files on to the MIDlet
				String path = file.getAbsolutePath();
				// Only paths ending in these five extensions are handed to the MIDlet. The check
				// is case-sensitive, so a file ending in .GPX is ignored.
				if (path.endsWith(".trk") || path.endsWith(".gpx") || path.endsWith(".info") || path.endsWith(".mf") || path.endsWith(".txt"))
				{
					MIDlet.scanMediaFile(path);
				}
			}

		});
	}
}
