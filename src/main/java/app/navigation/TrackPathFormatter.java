/*
 * Converts between plain track file names and names that carry a '#'-separated detail postfix
 * before the extension. format attaches a postfix, normalize strips it again, and translate turns
 * the postfix fields into a labeled summary line.
 */
package app.navigation;

import app.ui2.TextResolver;
import java.util.StringTokenizer;
import app.util.Logger2;

import shared.onyx.lang.StringTable;

/**
 * This class takes care of creating and splitting names with postfixes for track-paths.
 * The postfix consists of '#'-separated track details placed before the file extension.
 */

public class TrackPathFormatter implements TextResolver {

    /**
     * Returns the track details of the postfix in text format.
     *
     * @see app.ui2.TextResolver#translate(java.lang.String)
     */
    @Override
    public String translate(String s) {
        String length = "";
        try {
            if (s == null) {
                return "";
            }
            // The postfix runs from the first '#' to the last dot: for Ride#12km#300m#2h.trk the
            // tokens are 12km, 300m and 2h, giving length, height and duration entries, and fields
            // past the third are ignored. A '#' after the last dot makes substring throw, which is
            // logged and yields the empty string.
            int per = s.indexOf('#');
            int dot = s.lastIndexOf('.');
            if (per != -1 && dot != -1) {
                StringTokenizer tok = new StringTokenizer(s.substring(per, dot), "#");
                StringBuffer sb = new StringBuffer();
                if (tok.hasMoreTokens()) {
                    sb.append(StringTable.lengthColon);
                    sb.append(":");
                    sb.append(tok.nextToken());
                }
                if (tok.hasMoreTokens()) {
                    sb.append(" ");
                    sb.append(StringTable.heightLabel);
                    sb.append(":");
                    sb.append(tok.nextToken());
                }
                if (tok.hasMoreTokens()) {
                    sb.append(" ");
                    sb.append(StringTable.duration);
                    sb.append(":");
                    sb.append(tok.nextToken());
                }
                length = sb.toString();
            }
        } catch (Exception e) {
            Logger2.logErrorDetail("TrackDetailView.getDetail()" + s, e);

        }
        return length;
    }


    /* (non-Javadoc)
      * @see app.ui2.TextResolver#format(java.lang.String, java.lang.String)
      */
    @Override
    public String format(String original, String postfix) {
        // Everything from the last dot of original is replaced by the postfix from its first '#',
        // so the postfix must carry the extension: Ride.trk with x#12km.trk gives Ride#12km.trk.
        int dot = original.lastIndexOf('.');
        int per = postfix.indexOf('#');
        if (per == -1 || dot == -1) {
            return original;
        } else {
            return original.substring(0, dot) + postfix.substring(per);
        }
    }

    public TrackPathFormatter() {
        super();
    }

    /**
     * Removes the postfix in the filename if available
     */
    @Override
    public String normalize(String original) {
        if (original == null) {
            return "";
        }
        // Cuts from the first '#' up to the last dot, so Ride#12km#300m.trk becomes Ride.trk;
        // names lacking either marker pass through unchanged.
        int per = original.indexOf('#');
        int dot = original.lastIndexOf('.');
        if (per == -1 || dot == -1) {
            return original;
        } else {
            return original.substring(0, per) + original.substring(dot);
        }
    }

}
