/*
 * Turns NMEA text lines into NmeaSentence fixes. readFix reads one line from the LineReader, or
 * from the ready GpsStream when no reader is set, and stashSentence keeps only the newest GPGGA
 * and GPRMC line. flushPending parses those lines at most once per 200 ms unless forced.
 * parseSentence checks the checksum, merges the previous pending fix into a new sentence and makes
 * that sentence pending, so each fix builds up from both GGA and RMC values. open polls until a
 * fix appears, and parseBatch processes a fixed array of lines at once.
 */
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

public class NmeaReader implements GpsProvider {
    private int errorCount;
    /**
     * Reused split buffer; any fields past its 16 slots are dropped.
     */
    private String[] fields = new String[16];
    private String ggaLine = null;
    private long lastFlush = 0;
    private LineReader reader = null;
    private String rmcLine = null;
    /**
     * Latest parsed fix; each new sentence starts from its values through mergeFrom, so values
     * missing from one sentence type are filled in from the other.
     */
    private NmeaSentence pending = null;
    private GpsStream source = null;

    private void parseSentence(String line) {
        if (line.startsWith("$")) {
            line = line.substring(1);
        }
        NmeaSentence sentence = null;
        if (line.startsWith("GPGGA")) {
            sentence = new GgaSentence();
        } else if (line.startsWith("GPRMC")) {
            sentence = new RmcSentence();
        }
        if (sentence != null) {
            // NMEA checksum: XOR of all characters up to '*'
            char[] chars = line.toCharArray();
            int i = 0;
            int checksum = 0;
            while (i < chars.length && chars[i] != '*') {
                checksum ^= chars[i];
                i++;
            }
            // Lines without '*' pass unchecked; with one, two hex digits must follow or the line
            // is discarded.
            if (i != chars.length) {
                String hexString = Integer.toHexString(checksum);
                if (hexString.length() < 2) {
                    hexString = "0" + hexString;
                }
                // Example: if the XOR comes to 10, hexString becomes "0a" and matches a received
                // "0A" regardless of case. A '*' with fewer than two characters after it yields
                // "", which never matches.
                String received = i + 3 <= line.length() ? line.substring(i + 1, i + 3) : "";
                if (!hexString.equalsIgnoreCase(received)) {
                    this.errorCount++;
                    return;
                }
            }
            NmeaSentence previous = this.pending;
            if (previous != null) {
                sentence.mergeFrom(previous);
            }
            try {
                int fieldCount = TextUtils2.splitCharInto(line, ',', this.fields);
                if (fieldCount > this.fields.length) {
                    fieldCount = this.fields.length;
                }
                // Field 0, the type name, is skipped because the prefix test above has already
                // chosen the subclass.
                for (int j = 1; j < fieldCount; j++) {
                    sentence.parseField(j, this.fields[j]);
                }
                // Reached only when no field threw, so a malformed line leaves the previous
                // pending fix in place.
                sentence.setComplete(true);
                this.pending = sentence;
            } catch (IllegalArgumentException e) {
                Logger2.info("Invalid GPS data: " + line, 10);
            }
        }
    }

    private void stashSentence(String line) {
        if (line == null) {
            return;
        }
        if (line.startsWith("$")) {
            line = line.substring(1);
        }
        if (line.startsWith("GPGGA")) {
            this.ggaLine = line;
        } else if (line.startsWith("GPRMC")) {
            this.rmcLine = line;
        }
    }

    private NmeaSentence readFix() throws IOException {
        String line;
        LineReader lineReader = this.reader;
        if (lineReader != null) {
            line = lineReader.readLine();
        } else {
            line = this.source.readLine();
        }
        if (line != null) {
            Logger2.writeNmea(line);
            return handleLine(line);
        }
        return null;
    }

    private NmeaSentence handleLine(String line) {
        stashSentence(line);
        // This flush is not forced, so lines arriving within 200 ms of the last flush stay stashed
        // and are overwritten by newer lines of the same type.
        if (this.ggaLine != null || this.rmcLine != null) {
            flushPending(false);
        }
        return this.pending;
    }

    private void flushPending(boolean force) {
        long now = System.currentTimeMillis();
        // In effect this returns only when not forced and no more than 200 ms have passed since
        // the last parse; e.g. with lastFlush at 1000, a call at 1150 returns and a call at 1201
        // parses.
        if ((force || now - this.lastFlush <= 200) && !force) {
            return;
        }
        String gga = this.ggaLine;
        if (gga != null) {
            // GGA is parsed before RMC, so when a flush has both, the RMC sentence merges in the
            // GGA values and ends up pending.
            parseSentence(gga);
            this.ggaLine = null;
        }
        String rmc = this.rmcLine;
        if (rmc != null) {
            parseSentence(rmc);
            this.rmcLine = null;
        }
        this.lastFlush = now;
    }

    @Override
    public TrackState open() throws IOException, InterruptedException, MessageException {
        if (this.reader != null || this.source != null) {
            NmeaSentence sentence = this.pending;
            if (sentence != null) {
                // Clears the complete and fresh flags on the existing fix before polling starts.
                sentence.reset();
            }
            int i = 0;
            // Makes up to 101 reads with a 60 ms sleep after each miss, about six seconds plus
            // read time; after the last miss i is 101, and that count goes into the timeout
            // message.
            do {
                i++;
                NmeaSentence fix = readFix();
                if (fix != null) {
                    // Hands out a copy so the caller's object is separate from pending, which
                    // reset and later merges work on.
                    return fix.copy();
                }
                Thread.sleep(60L);
            } while (i <= 100);
            throw new MessageException(StringTable.gpsReadTimeout, "" + i);
        }
        throw new MessageException(StringTable.gpsNotConnected);
    }

    @Override
    public void setListener(GpsStream gpsStream) {
        // A ready stream is read line by line directly; otherwise its InputStream is wrapped in a
        // LineReader, which readFix prefers.
        if (gpsStream.isReady()) {
            this.source = gpsStream;
        } else {
            setStream(gpsStream.openStream());
        }
    }

    public NmeaSentence parseBatch(String[] lines) {
        TrackState copy;
        // Clears stashed lines so only this batch is parsed; the merge from the earlier pending
        // fix still applies.
        this.ggaLine = null;
        this.rmcLine = null;
        for (String line : lines) {
            stashSentence(line);
        }
        if (this.ggaLine != null || this.rmcLine != null) {
            // Forced, so the 200 ms throttle never skips a batch.
            flushPending(true);
        }
        NmeaSentence sentence = this.pending;
        if (sentence != null) {
            copy = sentence.copy();
        } else {
            copy = null;
        }
        return (NmeaSentence) copy;
    }

    public void setStream(InputStream inputStream) {
        this.reader = new LineReader(new InputStreamReader(inputStream), 160);
    }
}
