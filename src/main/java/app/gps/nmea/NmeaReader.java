package app.gps.nmea;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.gps.GpsProvider;
import app.gps.GpsStream;

import app.archive.LineReader;
import app.track.TrackState;
import app.util.Logger2;
import app.util.MessageException;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;

/**
 * Reads NMEA lines and keeps a running fix merged from GGA and RMC sentences.
 */
public class NmeaReader implements GpsProvider {
    private int errorCount;
    private String[] fields = new String[16];
    private String ggaLine = null;
    private long lastFlush = 0;
    private LineReader reader = null;
    private String rmcLine = null;
    private NmeaSentence pending = null;
    private GpsStream source = null;

    private void parseSentence(String str) {
        if (str.startsWith("$")) {
            str = str.substring(1);
        }
        NmeaSentence nmeaSentence = null;
        if (str.startsWith("GPGGA")) {
            nmeaSentence = new GgaSentence();
        } else if (str.startsWith("GPRMC")) {
            nmeaSentence = new RmcSentence();
        }
        if (nmeaSentence != null) {
            // NMEA checksum: XOR of all characters up to '*'
            char[] toCharArray = str.toCharArray();
            int i = 0;
            int i2 = 0;
            // The checksum covers everything after the removed '$' up to the '*'.
            while (i < toCharArray.length && toCharArray[i] != '*') {
                i2 ^= toCharArray[i];
                i++;
            }
            // Lines without '*' pass unchecked; with one, two hex digits must follow or the line
            // is discarded.
            if (i != toCharArray.length) {
                String hexString = Integer.toHexString(i2);
                if (hexString.length() < 2) {
                    hexString = "0" + hexString;
                }
                String substring = i + 3 <= str.length() ? str.substring(i + 1, i + 3) : "";
                if (!hexString.equalsIgnoreCase(substring)) {
                    this.errorCount++;
                    return;
                }
            }
            NmeaSentence nmeaSentence2 = this.pending;
            if (nmeaSentence2 != null) {
                // Carries forward values the new sentence type does not supply, so GGA and RMC
                // fill each other in.
                nmeaSentence.mergeFrom(nmeaSentence2);
            }
            try {
                int splitCharInto = TextUtils2.splitCharInto(str, ',', this.fields);
                // Only the first 16 fields fit the buffer; any extra ones are ignored.
                if (splitCharInto > this.fields.length) {
                    splitCharInto = this.fields.length;
                }
                // Field 0 is the type tag, already matched by prefix, so parsing starts at 1.
                for (int i3 = 1; i3 < splitCharInto; i3++) {
                    nmeaSentence.parseField(i3, this.fields[i3]);
                }
                nmeaSentence.setComplete(true);
                // The merged sentence becomes the current fix only after all fields parse; on a
                // parse error the previous fix stays.
                this.pending = nmeaSentence;
            } catch (IllegalArgumentException e) {
                Logger2.info("Invalid GPS data: " + str, 10);
            }
        }
    }

    private void stashSentence(String str) {
        if (str == null) {
            return;
        }
        if (str.startsWith("$")) {
            str = str.substring(1);
        }
        if (str.startsWith("GPGGA")) {
            this.ggaLine = str;
        } else if (str.startsWith("GPRMC")) {
            this.rmcLine = str;
        }
    }

    private NmeaSentence readFix() throws IOException {
        String str;
        LineReader lineReader = this.reader;
        if (lineReader != null) {
            str = lineReader.readLine();
        } else {
            str = this.source.readLine();
        }
        if (str != null) {
            Logger2.writeNmea(str);
            return handleLine(str);
        }
        return null;
    }

    private NmeaSentence handleLine(String str) {
        stashSentence(str);
        // Only the newest GGA and RMC lines are kept; older ones between flushes are overwritten.
        if (this.ggaLine != null || this.rmcLine != null) {
            flushPending(false);
        }
        return this.pending;
    }

    private void flushPending(boolean z) {
        long currentTimeMillis = System.currentTimeMillis();
        // Without force, parsing runs at most once per 200 ms.
        if ((z || currentTimeMillis - this.lastFlush <= 200) && !z) {
            return;
        }
        String str = this.ggaLine;
        if (str != null) {
            parseSentence(str);
            this.ggaLine = null;
        }
        String str2 = this.rmcLine;
        if (str2 != null) {
            parseSentence(str2);
            this.rmcLine = null;
        }
        this.lastFlush = currentTimeMillis;
    }

    @Override // app.gps.GpsProvider
    public TrackState open() throws IOException, InterruptedException, MessageException {
        // Either a line reader or a ready stream must be attached first.
        if (this.reader != null || this.source != null) {
            NmeaSentence nmeaSentence = this.pending;
            if (nmeaSentence != null) {
                // Clears the freshness flags so a stale fix is distinguishable from a new one.
                nmeaSentence.reset();
            }
            int i = 0;
            do {
                i++;
                NmeaSentence readFix = readFix();
                if (readFix != null) {
                    return readFix.copy();
                }
                // About 101 reads with 60 ms pauses, roughly six seconds plus read time, before
                // timing out.
                Thread.sleep(60L);
            } while (i <= 100);
            throw new MessageException(StringTable.gpsReadTimeout, "" + i);
        }
        throw new MessageException(StringTable.gpsNotConnected);
    }

    @Override // app.gps.GpsProvider
    public void setListener(GpsStream gpsStream) {
        if (gpsStream.isReady()) {
            this.source = gpsStream;
        } else {
            setStream(gpsStream.openStream());
        }
    }

    /**
     * Parses a whole batch at once, forcing a flush so the time gate does not skip it; returns a
     * copy of the current fix.
     */
    public NmeaSentence parseBatch(String[] strArr) {
        TrackState copy;
        this.ggaLine = null;
        this.rmcLine = null;
        for (String str : strArr) {
            stashSentence(str);
        }
        if (this.ggaLine != null || this.rmcLine != null) {
            flushPending(true);
        }
        NmeaSentence nmeaSentence = this.pending;
        if (nmeaSentence != null) {
            copy = nmeaSentence.copy();
        } else {
            copy = null;
        }
        return (NmeaSentence) copy;
    }

    public void setStream(InputStream inputStream) {
        this.reader = new LineReader(new InputStreamReader(inputStream), 160);
    }
}
