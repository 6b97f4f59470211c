/*
 * Produces the navbr.info key=value text for this installation: hex device id, zero map width and
 * height limits, the first line of the /patch.txt resource, version settings and selected system
 * properties. buildInfoText returns the text as a string, and writeAllInfo writes it to the app
 * folder. The private constructor stores the device id in a static field that writeInfoContent
 * reads, so each entry point builds a new instance first. The install id lives in the "id653"
 * property and is generated on demand.
 */
package fendelor.apps.navBrowser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Random;

import app.archive.FileOperation;
import app.archive.LineReader;
import app.core.PropertyManager;
import app.core.VersionInfo;
import app.util.Logger2;
import app.util.TextUtils2;
import device.info.DeviceInfo;
import lombok.SneakyThrows;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceKeyStore;

public class NavInfoWriter {

    /**
     * Static, and overwritten by every construction.
     */
    private static byte[] deviceId;

    /**
     * System property keys that are written one per line after the version settings.
     */
    private String[] propertyNames = { "microedition.platform" };

    private NavInfoWriter() {
        deviceId = DeviceKeyStore.getInstance().getDeviceId();
    }

    public static String readPatchText() {
        // The resource is looked up from the classpath root. A missing resource or a read failure
        // yields "", and only the first line is used.
        InputStream is = new Object().getClass().getResourceAsStream("/patch.txt");
        if(is == null) return "";
        try {
            LineReader r = new LineReader(is);
            String s = r.readLine();
            r.close();
            return s;
        }
        catch(Exception ex) {
            return "";
        }
    }
    
    public static int getInstallId() {
        int id = PropertyManager.getInstance().getInt("id653");
        // A value of 0 means unset. If the random value is itself 0, this call returns 0 and the
        // next call generates a new id.
        if(id == 0) {
        	generateInstallId();
        	id = PropertyManager.getInstance().getInt("id653");
        }
        return id;
    }

    public static String buildInfoText(String lineSeparator) {
        try {
            ByteArrayOutputStream sdtout = new ByteArrayOutputStream();
            OutputStreamWriter w = new OutputStreamWriter(sdtout);
            // A fresh instance reloads the device id before writing.
            new NavInfoWriter().writeInfoContent(w, lineSeparator);
            w.flush();
            // The writer and the String constructor both use the platform default charset.
            return new String(sdtout.toByteArray());
        }
        catch(Exception ex) {
           // On failure the caller gets the exception's message instead of the info text.
           return ex.getMessage(); 
        }
    }
    
    public static void writeInfoFiles() {
          new NavInfoWriter().writeAllInfo();
    }
    
    public static void generateInstallId() {
        // Any int, including negative values, can become the id.
        int iid = new Random().nextInt();
        PropertyManager.getInstance().putValue("id653", Integer.toString(iid));       
    }
    
    @SneakyThrows
    private void writeInfoContent(OutputStreamWriter w, String lineSeparator) {
            w.write("deviceid=");
            w.write(TextUtils2.toHexString(deviceId));
            w.write(lineSeparator);
         
            w.write("restriction_max_map_width=");
            w.write("0");
            w.write(lineSeparator);
            w.write("restriction_max_map_height=");
            w.write("0");
            w.write(lineSeparator);
            
            w.write("applicationid=");
            w.write(readPatchText());
            w.write(lineSeparator);            
            // VersionInfo emits its own lines using the same separator.
            w.write(VersionInfo.toSettingsString(lineSeparator));
            try {
            for(int i = 0; i < propertyNames.length; i++) {
                String key = propertyNames[i];
                // If DeviceInfo.instance is null this throws, and the catch below passes the
                // exception on to the caller.
                String value = DeviceInfo.instance.getSystemProperty(key);
                w.write(key + "=" + value + lineSeparator);
            } }
            catch(Exception ex) {
                throw ex;
            }

           }

    private void writeInfoFile(final String baseFolder, final boolean increaseVersion, final boolean useErrorLog) {
        final String navbrInfo = FileOperation.joinPath(baseFolder, "navbr.info");
        try {
        // The file content is written with "\n" line endings, whatever separator buildInfoText
        // callers use.
        new FileOperation(navbrInfo, 3) {
            @SneakyThrows
            protected void process(InputStream in, OutputStream out, Object param) {
                OutputStreamWriter w = new OutputStreamWriter(out);
                writeInfoContent(w, "\n");
                w.flush();
                // The version property is set to 6 only when increaseVersion is true and the
                // content was written without throwing.
                if(increaseVersion)
                    PropertyManager.getInstance().putValue("navbr.info version", Integer.toString(6));
            }
        }.execute();
        }
        catch(Exception ex) {
            // Failures are not propagated; the flag decides whether they are logged as an error or
            // as a warning.
            String msg = "Writing navbr.info to '" + navbrInfo + "' failed.";
            if(useErrorLog)
            	Logger2.errorLine(msg);
            else
            	Logger2.warn(msg);
        }
    }

    public void writeAllInfo() {
        // Both calls target the same "app" folder. The second one, made only when DeviceInfo
        // exists, rewrites the file without raising the version and logs failures as errors.
        writeInfoFile(AppContext.getApp().resolveName("app"), true, false);
        if(DeviceInfo.instance != null)
    		writeInfoFile(AppContext.getApp().resolveName("app"), false, true);
    }
    
  }
