/*
 * Writes log lines to a file opened lazily from a configured path, copies each line to the device
 * log, and shows errors and warnings in an alert dialog. setLogFile stores the path and clears the
 * stream, and the next write opens the file through openFile and appends to its end. Lines passed
 * to logEarly before any path is known are buffered and written once setLogFile runs. An optional
 * ErrorHandler can take a message before it is written. A separate NMEA stream has its own file,
 * and sendErrorReport builds a report from the log in a task and passes it to the session listener
 * with any side files found.
 */
package app.util;

import app.archive.FileOperation;
import app.platform.AppInitializer;
import k.a.service.SessionListener;
import app.ui.ActionLabel;
import device.info.DeviceInfo;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;
import onyx.microedition.lcdui.AlertPresenter;

public class Logger2 {
	private static String logFilePath;
	private static ErrorHandler handler;
	/**
	 * Starts as System.out, so nothing goes to a file until setLogFile clears it; closeLogs never
	 * closes System.out.
	 */
	public static PrintStream out = System.out;
	/**
	 * Gates only the dialogs in warn and logError; the messages are still logged.
	 */
	private static boolean enabled = true;
	
	/**
	 * info calls whose level is above this value are dropped.
	 */
	private static int level = 31;
	
	private static FileConnection logFile = null;
	private static FileConnection nmeaFile = null;
	private  static PrintStream nmeaStream = null;
	/**
	 * With removeFile false the path is kept, so the next write reopens the same file and appends;
	 * with true the path and the NMEA log are cleared as well.
	 */
	public  static void closeLogs(boolean removeFile) {
		if (Logger2.out != null && Logger2.out != System.out) {
			Logger2.out.close();
			Logger2.out = null;
		}
		if (logFile != null) {
			try {
				logFile.close();
			} catch (Exception e) {
			}
		}
		if (removeFile){
			setNmeaLogFile(null);
			setLogFile(null);
		}
	}

	/**
	 * Guards openFile so that two threads do not both open the log file.
	 */
	private static Object lock = new Object();
	/**
	 * Returns the backup name for the given file name.
	 */
	private static String backupName(String name){
		// The name is cut at its first dot, so "log.txt" gives "log.bak" and "log" gives
		// "log.bak".
		int idx = name.indexOf('.');
		if (idx>0){
			name = name.substring(0,idx)+".bak";
		} else {
			name = name+".bak";
		}
		return name;
	}
	/**
	 * Opens the log file; a file larger than 4096000 bytes is renamed to its backup name first.
	 */
	private static FileConnection openLogFile(String nPath) throws IOException {
		FileConnection logFile = (FileConnection) Connector.open(nPath,Connector.READ_WRITE);
		if (!logFile.exists()){
			logFile.create();
		} else if (logFile.length() > 4000*1024){
			FileConnection backupFile = (FileConnection) Connector.open(backupName(nPath),Connector.READ_WRITE);
			try {
				if (backupFile.exists()){
					backupFile.delete();
					backupFile.close();
				}
				// rename takes a plain name, so the backup name is built from getName rather than
				// from the full path.
				logFile.rename(backupName(logFile.getName()));
				logFile.close();
				logFile = (FileConnection) Connector.open(nPath,Connector.READ_WRITE);
				if (!logFile.exists()){
					logFile.create();
				}
			}  catch (Exception e1) {	
			}
		}
		return logFile;
	}
	private static String[] fileNames = {
		"nmea.txt",
		"app.state"
	};
	/**
	 * The report has a license block, an error block, the screen info and then every line read
	 * back from the log file, with HTML breaks when running on the web.
	 */
	public static String buildReport(String licenseMessage, String errorInfo, String screenInfo){
		String br = DeviceInfo.instance.isWeb() ? "<br>\n":"\n";
		StringBuffer msg = new StringBuffer();
		msg.append("------------- Lizenz Nachrichten -------------");
		msg.append(br);
		msg.append(licenseMessage);
		msg.append(br);
		msg.append("------------- Fehler Informationen -------------");
		msg.append(br);
		msg.append(errorInfo);
		try {
			msg.append(screenInfo);
		}
		catch (Exception e){
			msg.append("getNavbrInfoString(..) failed! "+e);
		}
		int i = 0;
		try {
			// Closes the file stream first, keeping the path, so the file is complete when read;
			// the next write reopens it.
			Logger2.closeLogs(false);
			
			Vector<String> log = FileOperation.readLines(logFilePath, 200);
			int s = log.size();
			for (i = 0; i < s; i++) {
				msg.append(log.elementAt(i));
				msg.append(br);
			}
		} catch (Exception e) {
			msg.append(e.toString());

		}
		return msg.toString();
	}
	public static boolean isNmeaLogging(){
		return nmeaStream != null;
	}
	/**
	 * Logs the message and shows it in a hint dialog.
	 * @param msg
	 */
	public static void warn(String msg){
		errorLine(msg);
		if (enabled){
			final String c ="(class";
			int c0 = msg.indexOf(c);
			if (c0>0){
				// Wir prüfen ob ein " (class) " String vorkommt:
				int c1 = msg.indexOf(")",c0);
				if (c1 >= 0){
					msg = msg.substring(0,c0-1)+msg.substring(c1);
				}
			}
			showDialog("Hinweis",msg);
		}
	}
	public static void error(String msg, Throwable e) {
		logError(msg,e,true);
	}	
	/**
	 * The message is always passed to logErrorDetail first; the dialog adds the exception message
	 * in parentheses only when it is non-blank.
	 */
	public static void logError(String msg, Throwable e, boolean showDialog){
		logErrorDetail(msg, e);
		if (!enabled) {
			return;
		}
		String ex = "";
		if (e!=null){
			String x = e.getMessage();
			if(x != null && x.trim().length()>0){
				ex = "\n\n("+x+")";
			}
		}
		showDialog("Fehler",msg + ex);
	}
	/**
	 * Substitutes the keys into the message and reports it as an error.
	 * @param msg
	 * @param keys
	 * @param e
	 */
	public static void errorFormatted(String msg, String[] keys, Throwable e) {
		error(TextUtils2.substitute(msg, keys), e);
	}
	
	/**
	 * Log only exceptions
	 * @param t
	 */
	public static void logThrowable(Throwable t){
		if (t!=null){
			String msg  = t.getMessage();
			// A null exception message falls back to the class name.
			if (msg == null) msg = t.getClass().getName();
			logError(msg,t,true);
		}
	}
	
	public static void errorLine(String msg) {
		// A handler that returns true takes the message, and nothing is written.
		if (handler != null){
			if (handler.handle(msg, null)) return;
		}
		// Before the settings exist, nothing reaches the log.
		PlatformInfo ma = AppInitializer.getSettings();
		if (ma != null) {
			write("ERROR(" + ma.getLocale() + ") "
					+ DateUtils.formatGermanDateTime(new Date()) + " " + msg);
		}
	}
	public static void logErrorDetail(String msg, Throwable e) {
		if (handler != null){
			if (handler.handle(msg, e)) return;
		}
		String detailInfo = "" ;
		if (e != null){
			String type = e.toString();
			String message = e.getMessage();
			detailInfo = "\n(" + type + ": " + message + ") "+ DeviceInfo.instance.stackTraceToString(e);
		}
		PlatformInfo ma = AppInitializer.getSettings();
		if (ma != null) {
			write("ERROR(" + ma.getLocale() + ") "
					+ DateUtils.formatGermanDateTime(new Date()) + " " + msg + detailInfo);
		}
	}

	public static void info(String msg, int level) {
		// With the level at 31, info(msg, 40) is dropped and info(msg, 5) is written.
		if (Logger2.level < level) return;
		PlatformInfo ma = AppInitializer.getSettings();
		if (ma != null) {
			write("INFO(" + ma.getLocale() + ", " + level + ") "
					+ DateUtils.formatGermanDateTime(new Date()) + " " + msg);
		}
		
	}
	
	public static void writeNmea(String nmea){
		if (nmeaStream != null){
			nmeaStream.println(nmea);
			nmeaStream.flush();
		}
	}

	/**
	 * Each line goes first to the device log, then to the file stream. A stream error after
	 * println closes the file and opens it again for the next line. Any exception is swallowed, so
	 * logging never throws to the caller.
	 */
	public static void write(String msg) {
		try {
			
			DeviceInfo.instance.logInfo(msg);
			if (out == null) openFile();
			if (out != null){
				out.println(msg);
				out.flush();
			}
			if (out != null && out.checkError()) {
				// Attempt to reopen the log file.
				Logger2.closeLogs(false);
				openFile();
			}
		} catch (Exception e) {
			// Logging failures are ignored.
		}

	}
	static StringBuffer pendingLog;
	public static void logEarly(String msg){
		// Until a path is set, messages collect in pendingLog, one per line.
		if (logFilePath == null){

			if (pendingLog == null) {
				pendingLog = new StringBuffer();
			}
				pendingLog.append(msg).append("\n");
		} else {
			write(msg);
		}
	}
	private static void openFile(){
		if (out != null){
			return;
		}
		if (logFilePath == null) return;
		// The check is repeated inside the lock because another thread may have opened the stream
		// meanwhile.
		synchronized (lock) {
			if (out != null){
				return;
			}
			String nPath = logFilePath;
			try {
				FileConnection file = openLogFile(nPath);
				Logger2.logFile = file;
				// The stream opens at the file's current length, so new lines are appended.
				setOutput (file.openOutputStream(file.length()));
			} catch (Exception e1) {
				showDialog("ERROR","setLogFile: "+e1+"("+nPath+") bitte die SD-Card entfernen und wieder akivieren und die App restarten.");
			}
		}
	}

	public static void sendErrorReport( final String licenseMessage, final String errorInfo, final String screenInfo){
		// The one-element array and the list carry results from init to complete, since the
		// anonymous task can only read final locals.
		final String[] msg = new String[1];
		final ObjectList files = new ObjectList();
		TaskExecutor.executeDefault(new Task(){
			@Override
			public void init() {
				msg[0] = buildReport(licenseMessage, errorInfo,screenInfo);
				msg[0] += "\n" + AppInitializer.getSettings().getScreen().keys();
				// Only the names in fileNames that exist in the log file's directory are attached.
				if (logFilePath != null){
					String dir = FileOperation.parentPath(logFilePath);
					int n = fileNames.length;
					for (int i = 0; i<n;i++){
						String f = FileOperation.joinPath(dir, fileNames[i]);
						if (FileOperation.existsSafe(f)){
							files.append(f);
						}
					}
				}
			}
			@Override
			public void complete() {
				// The mail is sent only when the task has no error; otherwise the error is shown.
				if (error == null){
					String[] fls = new String[files.size()];
					files.toArray(fls);
					SessionListener i = AppInitializer.getSettings().getCache();
					if (i != null){
						i.onSessionEvent(null, null,
								new String[]{"support@trailview.example"},
								AppInitializer.getSettings().getAppName() +" - Trailview Fehlerinformation",
								msg[0], fls
								);
					}
				} else {
					Logger2.error("Fehler beim versenden!", error);
				}
			}
		});
	}
	public static void setLogFile(String nPath) {
		logFilePath = nPath;
		// Clearing out makes the next write open the new path.
		Logger2.out = null;
		if (pendingLog != null){
			write(pendingLog.toString());
			pendingLog = null;
		}
	}

	public static void setOutput(OutputStream os) {
		Logger2.out = new PrintStream(os);
	}

	/**
	 * The current NMEA file is always closed first; a null name only closes it.
	 */
	public static void setNmeaLogFile(String name){
		try {
			if (nmeaStream != null) {
				try {
					nmeaStream.close();
				} catch (Exception e) {
				}
				nmeaStream = null;
			}
			if (nmeaFile != null){
				try {
					nmeaFile.close();
				} catch (Exception e) {
				}
				nmeaFile = null;
			}
			if (name == null) return;
			FileConnection file = openLogFile(name);
			nmeaFile = file;
			nmeaStream = new PrintStream(file.openOutputStream(file.length()));
		} catch (Exception e) {
			showDialog("ERROR","setNmeaLogFile failed: "+e+"("+name+")");
		}
	}

	private static void showDialog(String title, String message){
		AlertPresenter.getInstance().onRouteFound(title,message,null,new ActionLabel[]{new ActionLabel("Ok",0,0)},null);
	}
	/**
	 * Lets a caller take messages before they are logged, for example to route them elsewhere.
	 */
	public interface ErrorHandler {
		/** handle the messages
		 * 
		 * @param msg or null
		 * @param e the exception or null
		 * @return true if the message was handled and must not be logged
		 */
		public boolean handle(String msg, Throwable e);
		
	}
}
