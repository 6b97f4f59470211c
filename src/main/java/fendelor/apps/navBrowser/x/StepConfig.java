/*
 * Loads a properties file and collects its step URLs in order from the keys "step0", "step1" and
 * onward. Collection stops at the first missing or empty key. The resulting list is what
 * ConfigReceiver walks through.
 */
package fendelor.apps.navBrowser.x;

import java.io.InputStream;
import java.io.OutputStream;

import app.archive.FileOperation;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.PropertyMap2;
import app.util.TextUtils2;

public class StepConfig {

    private ObjectList<ConfigStep> steps = new ObjectList<ConfigStep>();

    public StepConfig(String fileName) {
        PropertyMap2 props = loadConfig(fileName);
        int i = 0;
        // Numbering must be contiguous. Example: with step0 and step2 but no step1, only step0 is
        // kept. At most 99 keys are read, up to "step98".
        while (i < 99) {
            String urlLine = props.getString("step" + i);
            if (!TextUtils2.isNullOrEmpty(urlLine)) {
                this.steps.add(new ConfigStep(urlLine));
                i++;
            } else {
                return;
            }
        }
    }

    private PropertyMap2 loadConfig(String filePath) {
        try {
            final PropertyMap2 props = new PropertyMap2();
            // The anonymous FileOperation loads the file's input stream into props.
            new FileOperation(filePath) {
                @Override
                protected void process(InputStream in, OutputStream out, Object context) {
                    props.load(in);
                }
            }.execute();
            return props;
        } catch (Exception e) {
            String msg = "Loading config from '" + filePath + "' failed!, " + e.getMessage();
            Logger2.logErrorDetail(msg, e);
            throw new RuntimeException(msg, e);
        }
    }

    public ObjectList<ConfigStep> getSteps() {
        return steps;
    }

}
