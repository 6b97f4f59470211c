/*
 * Provides an abstract form item in which a coordinate is viewed and typed in one of several
 * numbered formats, chosen from a choice at the top. rebuildFields lays out the input fields for a
 * format. It first reads any current input in the previous format through buildPosition and
 * converts it, so switching formats keeps the entered position. formatCoordinate and
 * formatPosition turn degrees into field text, and parseCoordinate and the converter classes turn
 * it back. normalizeInput and getFieldText swap the decimal point and comma on devices with
 * capability 32, and on OK applyInput builds the position and hands it to the subclass through
 * onPositionReady.
 */
package app.location2;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.LabeledItem;
import app.ui.ScreenListener;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.geo.Coordinate;
import app.util.Logger2;
import app.util.TextUtils2;
import app.ui2.DisplayController2;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.items.BaseItem;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;

public abstract class CoordinateForm extends LabeledItem
        implements ScreenListener, ActionListener {
    /**
     * Shared instances; onItemAction tells the two commands apart by comparing references.
     */
    public static final ActionLabel BACK_COMMAND = new ActionLabel(StringTable.back,
            2, 0);
    public static final ActionLabel OK_COMMAND = new ActionLabel(StringTable.ok,
            4, 1);
    /**
     * Last position built by applyInput, or null when the input could not be used; applyStyle sets
     * it back to null.
     */
    private Coordinate currentPosition = null;
    /**
     * Position given to the constructor; it fills the fields when no input can be read yet, and
     * buildPosition starts each result from it.
     */
    private Coordinate initialPosition = null;
    
    private ChoiceItem formatField = null;
    private ChoiceItem zoneField = null;
    private TextInputItem latitudeField = null;
    private TextInputItem longitudeField = null;
    /**
     * Extra input items that rebuildFields recreates and appends after the coordinate fields;
     * sized by the constructor, with every slot starting as null.
     */
    private TextInputItem[] fieldArray =null;

    /**
     * Current position format selected
     */
    private int format = 1;

    /**
     * Delegates with an array size of zero, so rebuildFields appends no extra items.
     */
    public CoordinateForm(String n, Coordinate pos) {
            this(n,pos,0);
    }


    public CoordinateForm(String n, Coordinate pos,int arraySize) {
        super(n, Visualisation.EMPTY);
        initialPosition = pos;
        addCommand(BACK_COMMAND);
        addCommand(OK_COMMAND);
        setItemConfig(this);
        setCommandListener(this);
        // Allocated before rebuildFields runs, since rebuildFields loops over it.
        this.fieldArray = new TextInputItem[arraySize];
        // On this first call no text fields exist yet, so buildPosition returns null and the
        // fields are filled from pos, or left empty when pos is null.
        rebuildFields(Coordinate.defaultFormat);

    }




    /**
     * Formats the absolute value and prefixes a minus sign, so each case handles only non-negative
     * degrees. Format 1 writes degrees, then two-digit minutes and seconds: 8.5125 gives minutes
     * 30.75, truncated to 30, and seconds 45, so "83045". Format 2 writes degrees, then minutes to
     * four places, so 47.5 gives "4730.0". Format 4 is like format 1 with seconds to two places,
     * so 47.5 gives "473000.0". Formats 3 and 8 round the decimal degrees.
     */
    private static String formatCoordinate(double val, int format) {
        StringBuffer  result = new StringBuffer();
        boolean neg = val < 0;
        if (neg) {
            val *= -1;
        }

        // convert
        switch (format) {
            case 3: {
                result.append(String.valueOf(roundTo(val, 4)));
            }
                break;

            // Decimal degrees to six places, as Coordinate formats DD.DDDDDD.
            case 8: {
                result.append(String.valueOf(roundTo(val, 6)));
            }
                break;

            case 4: {
                int grad = (int) val;
                int min = (int) ((val - grad) * 60);
                double sec = (((val - grad) * 60) - min) * 60;

                result.append(String.valueOf(grad));
                appendPadded(min, result);
                appendSeconds(sec, 2, result);
            }
                break;

            case 1: {
                int grad = (int) val;
                double minSec = (val - grad) * 60;
                int min = (int) minSec;
                double sec = (minSec - min) * 60;

                result.append(String.valueOf(grad));
                appendPadded(min, result);
                // A value read from whole seconds comes back a hair below them (52 as
                // 51.99999...), which the truncation must not turn into the second before.
                appendPadded((int) (sec + 1e-6), result);
            }
                break;

            case 2: {
                int grad = (int) val;

                result.append(String.valueOf(grad));
                appendSeconds((val - grad) * 60, 4, result);
            }
            break;

            default:
                // Reached for any number other than 1, 2, 3, 4 and 8, because formatPosition
                // handles 5 to 7 itself; rebuildFields catches the exception and shows empty
                // fields.
                throw new IllegalArgumentException("convertCoordinate2String, unsupported format " + format);
        }

        if (neg) {
            result.insert(0, "-");
        }

        return result.toString();
    }

    /**
     * Returns the north or latitude text at index 0 and the east or longitude text at index 1. For
     * formats 5 and 6, the converter's second value goes to index 0 and its first to index 1, each
     * truncated to a whole number. For format 7, the single string from formatMgrs goes to index 0
     * and index 1 stays empty.
     */
    private static String[] formatPosition(Coordinate coord, int format) {
        String[] fields = new String[2];//nord,east

        if(format == 5) {
            double[] val = UtmConverter2.latLonToUtm(coord.getLatitude(), coord.getLongitude());
            fields[0] = String.valueOf((int) val[1]);
            fields[1] = String.valueOf((int) val[0]);
        }else if(format == 6) {
            double[] val = SwissGridConverter.toSwissCoords(coord.getLatitude(), coord.getLongitude());
            fields[0] = String.valueOf((int) val[1]);
            fields[1] = String.valueOf((int) val[0]);
        }else if(format == 7) {
           fields[0]= UtmConverter2.formatMgrs(coord.getLatitude(), coord.getLongitude(),true,' ');
           fields[1]= "";
        }else {
            fields[0] = formatCoordinate(coord.getLatitude(), format);
            fields[1] = formatCoordinate(coord.getLongitude(), format);
        }

        return fields;

    }

    /**
     * Reverses formatCoordinate: the text is trimmed, commas become points, and a leading minus is
     * noted, cut from the degree digits and applied again at the end. Digits are taken from the
     * right, so the degree part may have any length. Text that is empty after trimming throws
     * StringIndexOutOfBoundsException from charAt.
     */
    private static double parseCoordinate(String val, int format)  {
        int ac = 0; // absolute length
        int ai = 0; // absolute integer position

        double result = 0;
        String temp = val.trim().replace(',', '.');
        ai = temp.indexOf('.');
        ac = temp.length();


        boolean neg = temp.charAt(ac - ac) == '-';
        if (format == 1) {
            // Format 1 takes whole digits only, at least one degree digit plus two minute and two
            // second digits. For example, "-83045" splits into seconds 45, minutes 30 and degrees
            // 8, giving -(8 + 0.5 + 0.0125) = -8.5125.
            if (ai >= 0) {
                throw new IllegalArgumentException(StringTable.decimalPointNotAllowed);
            } else if ((ac < 5 && (!neg)) ||
                    (ac < 6 && (neg))) {
                throw new IllegalArgumentException(StringTable.dmsInputTooShort);
            } else {
                String sec = temp.substring(ac - 2);
                String min = temp.substring(ac - 4, ac - 2);
                String grad;
                if (neg) {
                    grad = temp.substring(1, ac - 4);
                } else {
                    grad = temp.substring(0, ac - 4);
                }

                result = Double.valueOf(grad) + Double.valueOf(min) / 60 + Double.valueOf(sec) / 3600;
                if (neg) {
                    result *= -1;
                }

                return result;
            }
        } else if (format == 4) {
            // Format 4 needs at least seven characters (eight with a sign). Without a point, one
            // is inserted after the sixth character (the seventh with a sign), so "4730005"
            // becomes "473000.5", which is 47 degrees, 30 minutes and 0.5 seconds.
            if ((ac < 7 && (!neg)) ||
                    (ac < 8 && (neg))) {
                throw new IllegalArgumentException(StringTable.dmsDecimalInputTooShort);
            } else if (ai < 0) {
                if (neg) ai = 7;
                else ai = 6;
                StringBuffer sb = new StringBuffer(temp);
                sb.insert(ai, '.');
                temp = sb.toString();
            }


            {
                // The point anchors the split: "83045.25" gives seconds "45.25", minutes "30" and
                // degrees "8".
                String sec = temp.substring(ai - 2);
                String min = temp.substring(ai - 4, ai - 2);
                String grad;
                if (neg) {
                    grad = temp.substring(1, ai - 4);
                } else {
                    grad = temp.substring(0, ai - 4);
                }

                result = Double.valueOf(grad) + Double.valueOf(min) / 60 + Double.valueOf(sec) / 3600;
                if (neg) {
                    result *= -1;
                }

                return result;
            }

        } else if (format == 2) {
            // Format 2 is degrees followed by decimal minutes. Without a point, one is inserted
            // after the fourth character (the fifth with a sign), so "47300" becomes "4730.0" and
            // yields 47 + 30.0 / 60 = 47.5.
            if ((ac < 5 && (!neg)) ||
                    (ac < 6 && (neg))) {
                throw new IllegalArgumentException(StringTable.degMinInputTooShort);
            } else if (ai < 0) {
                if (neg) ai = 5;
                else ai = 4;
                StringBuffer sb = new StringBuffer(temp);
                sb.insert(ai, '.');
                temp = sb.toString();
            }


            {
                // This part holds the minutes with their fraction, which is why it is divided by
                // 60 below.
                String sec = temp.substring(ai - 2);
                String grad;
                if (neg) {
                    grad = temp.substring(1, ai - 2);
                } else {
                    grad = temp.substring(0, ai - 2);
                }

                result = Double.valueOf(grad) + Double.valueOf(sec) / 60;
                if (neg) {
                    result *= -1;
                }

                return result;
            }

        } else if ((format == 3) || (format == 8)) {
            // Without a point, one is inserted after two characters (three with a sign), so "4751"
            // reads as 47.51; the sign stays in the text for Double.valueOf.
            if (ai < 0) {
                if (neg) ai = 3;
                else ai = 2;

                StringBuffer sb = new StringBuffer(temp);
                sb.insert(ai, '.');
                temp = sb.toString();
            }
            {
                result = Double.valueOf(temp);
                return result;
            }
        } else {
            // Formats 5, 6 and 7 are read through the converters in buildPosition instead, so this
            // 0 comes only from other format numbers.
            return 0;
        }
    }


    /**
     * Rebuilds every item for newFormat. The old input must be read with the old format value
     * before clearItems discards the fields, which is why format is updated only near the end.
     * When that input can't be read, the constructor position is used instead.
     */
    private void rebuildFields(int newFormat) {
        String[] fields = null;
        StringBuffer sb = new StringBuffer();
        Coordinate cur = buildPosition(format, sb);

        if (cur == null) {
            cur = initialPosition;
        }

        if (cur != null) {
            fields = null;
            try {
                fields = formatPosition(cur, newFormat);
            } catch (Exception e) {
                // A failed conversion, such as an unsupported format number, falls through to the
                // empty fields below.
                Logger2.logErrorDetail("Prozessing presetValue", e);
            }

            if (fields == null) {
                fields = new String[2];
                fields[0] = "";
                fields[1] = "";
            }
        } else {
            fields = new String[2];
            fields[0] = "";
            fields[1] = "";
        }
        // The map centre is used only to preselect the zone choice; the field texts stay empty in
        // this case.
        if (cur == null) {
            try {
                cur = AppContext.getApp().getMapView().getCenter();
            } catch (Exception e) {
                Logger2.logErrorDetail("Position von Karte holen fehlgeschlagen!", e);
            }
        }

        clearItems();
        formatField = new ChoiceItem("Format", 4,
                Coordinate.formatNames, null);
        // Format numbers start at 1 and choice indices at 0, hence the minus one; currentFormat
        // adds it back.
        formatField.setSelected(newFormat - 1, true);
        addItem(formatField);

        if (newFormat == 5) {
            latitudeField = new TextInputItem("N",
                    normalizeInput(fields[0]), 13, 12290);
            latitudeField.setIndent(2048);
            longitudeField = new TextInputItem("E",
                    normalizeInput(fields[1]), 13, 12290);
            longitudeField.setIndent(2048);
            addItem(latitudeField);
            addItem(longitudeField);
            // Index i holds the text of i + 1, matching the plus one that buildPosition adds to
            // the selected zone index.
            String[] intList = new String[60];

            for (int i = 0; i < intList.length; i++) {
                intList[i] = i + 1 + "";
            }

            zoneField = new ChoiceItem("Zone", 4,
                    intList, null);
            zoneField.setIndent(2048);

            if (cur != null) {
                int zone = UtmConverter2.zoneOf(cur.getLongitude());
                zoneField.setSelected(zone - 1, true);
            }

            addItem(zoneField);
        } else if (newFormat == 6) {
            latitudeField = new TextInputItem("N",
                    normalizeInput(fields[0]), 13, 12290);
            longitudeField = new TextInputItem("E",
                    normalizeInput(fields[1]), 13, 12290);
            latitudeField.setIndent(2048);
            longitudeField.setIndent(2048);
            addItem(latitudeField);
            addItem(longitudeField);
        }else if (newFormat == 7) {
            latitudeField = new TextInputItem("Coord (MGRS).",
                    normalizeInput(fields[0]), 20,
                    1);
            // Created but not added to the form. Its placeholder "-" keeps the non-null, non-empty
            // check in buildPosition passing, while only the first field holds input.
            longitudeField = new TextInputItem("E",
                    normalizeInput("-"), 20,
                    1);
            latitudeField.setIndent(2048);
            longitudeField.setIndent(2048);
            addItem(latitudeField);

        } else {
            String labelNord = "";
            String labelEst = "";

            // Each label shows its value reformatted by Coordinate.formatCoordinate, and only when
            // both texts are longer than one character.
            if (((fields[0]) != null) &&
                    ((fields[1]) != null) &&
                    ((fields[0].length()) > 1) &&
                    ((fields[1].length()) > 1)) {
                double nord = parseCoordinate(fields[0], newFormat);
                double est = parseCoordinate(fields[1], newFormat);
                labelNord = ' ' + Coordinate.formatCoordinate(nord, newFormat);
                labelEst = ' ' + Coordinate.formatCoordinate(est, newFormat);
            }

            latitudeField = new TextInputItem(StringTable.latitude + labelNord,
                    normalizeInput(fields[0]),
                    13,
                    12290);
            longitudeField = new TextInputItem(StringTable.longitude + labelEst,
                    normalizeInput(fields[1]),
                    13,
                    12290);

            latitudeField.setIndent(2048);
            longitudeField.setIndent(2048);
            addItem(latitudeField);
            addItem(longitudeField);
        }

        // Set only after the new fields exist, so the next rebuild reads them with this format.
        format = newFormat;

        if (fieldArray != null) {
            for (int i=0;i<fieldArray.length;i++){

                if(fieldArray[i]!=null){
                    // Each non-null extra item is replaced by a new one with the same label, text,
                    // size and input type, and is then added again after the coordinate fields.
                    fieldArray[i]= new TextInputItem(fieldArray[i].getLabelText(),
                        fieldArray[i].getEditText(),fieldArray[i].getMaxSize(),fieldArray[i].getInputType());
                    addItem(fieldArray[i]);

                }
            }
        }

        if (latitudeField != null) {
            setFocusedItem(latitudeField);
        }
    }

    /**
     * Builds a position from the input fields in the given format; returns null and appends
     * a message to errorText if the input can't be used.
     */
    private Coordinate buildPosition(int format, StringBuffer errorText) {
        // Starts from the constructor position when one was given, so only latitude and longitude
        // below come from the fields.
        Coordinate result = new Coordinate(0, 0, -1);
        if (initialPosition != null) {
            result.copyFrom(initialPosition);
        }

        double nord, est;

        // Every failure appends one message to errorText when it is not null and returns null;
        // rebuildFields relies on this null to fall back to the constructor position.
        if ((latitudeField == null) ||
                (latitudeField.getEditText().length() == 0)) {
            if (errorText != null) {
                errorText.append(StringTable.coordinateMissing);
            }

            return null;
        } else if ((longitudeField == null) ||
                (longitudeField.getEditText().length() == 0)) {
            if (errorText != null) {
                errorText.append(StringTable.coordinateMissing);
            }

            return null;
        }
        // Both texts are read as floats, with commas handled by getFieldText; the zone passed on
        // is the selected index plus one.
        if (format == 5) {
            try {
                nord = Float.valueOf(getFieldText(latitudeField)).
                        floatValue();
                est = Float.valueOf(getFieldText(longitudeField)).
                        floatValue();
                double[] latLon = UtmConverter2.zoneToLatLon(est, nord,
                        zoneField.getSelectedIndex() + 1);
                result.setLatitude(latLon[0]);
                result.setLongitude(latLon[1]);
            } catch (Exception e) {
                if (errorText != null) {
                    errorText.append(StringTable.conversionFailed+"\n"+e.getMessage());
                }

                return null;
            }
        }else if(format== 6) {
            try {
                nord = Float.valueOf((latitudeField.getEditText()))
                        .floatValue();
                est = Float.valueOf((longitudeField.getEditText()))
                        .floatValue();
                // Easting and then northing are passed to toLatLon, the reverse of the order in
                // which the fields appear.
                double[] latLon =SwissGridConverter.toLatLon(est,nord);
                result.setLatitude(latLon[0]);
                result.setLongitude(latLon[1]);
            } catch (Exception e) {
                if (errorText != null) {
                    errorText.append(StringTable.conversionFailed+"\n"+e.getMessage());
                }
                return null;
            }

        }else if(format== 7) {
            try {
                // Only the first field is read; its whole text goes to parseUtm.
                double[] utm=UtmConverter2.parseUtm(latitudeField.getEditText());

                result.setLatitude(utm[0]);
                result.setLongitude(utm[1]);
            } catch (Exception e) {
                if (errorText != null) {
                    errorText.append(StringTable.conversionFailed+"\n"+e.getMessage());
                }
                return null;
            }
        }else {
            try {
                result.setLatitude(parseCoordinate(getFieldText(latitudeField), format));
            } catch (Exception e) {
                if (errorText != null) {
                    errorText.append(TextUtils2.substitute(StringTable.invalidLatitude,
                            new String[]{getFieldText(latitudeField)}) +"\n" + e.getMessage());
                }

                return null;
            }

            try {
                // parseCoordinate turns commas into points itself, so the raw edit text parses the
                // same way as the text from getFieldText.
                result.setLongitude(parseCoordinate(longitudeField.getEditText(), format));
            } catch (Exception e) {
                if (errorText != null) {
                    errorText.append(TextUtils2.substitute(StringTable.invalidLongitude,
                            new String[]{longitudeField.getEditText()})+"\n" + e.getMessage());
                }

                return null;
            }
        }

        return result;
    }

    /**
     * Returns the format chosen in formatField, counted from 1, or 1 when the choice does not
     * exist yet or nothing is selected.
     */
    private int currentFormat(){
        if(formatField==null) {
            return 1;
        }else {
            int res=formatField.getSelectedIndex();
            return res>=0?res+1:1;
        }
    }



    /**
     * Rounds, pads values below 10 with a leading zero and appends the decimal form: 5.251 at two
     * places becomes "05.25".
     */
    private static void appendSeconds(double sec, int precision,
                                      StringBuffer result) {
        sec = roundTo(sec, precision);
        if (sec < 10) {
            result.append("0");
        }

        result.append(String.valueOf(sec));
    }

    private static void appendPadded(int val, StringBuffer result) {
        if (val < 10) {
            result.append("0");
        }

        result.append(String.valueOf(val));
    }

    /**
     * Rounds half up by scaling with 10 to the power afterComma and truncating: roundTo(1.23456,
     * 4) gives 12345.6 + 0.5 = 12346.1, truncated to 12346 and then divided back to 1.2346.
     * Callers pass non-negative values, for which truncating equals rounding down.
     */
    private static double roundTo(double val, int afterComma) {
        double mac = 1;
        for (int i = 0; i < afterComma; i++) {
            mac *= 10;
        }
        long temp = (long) ((val * mac) + 0.5);
        return temp / mac;
    }

    // Shows the decimal point of longer values as a comma when the device has capability 32
    private String normalizeInput(String input) {
        if (input != null) {
            // With this capability the point is shown as a comma and getFieldText reads
            // commas as points; values of three characters or fewer keep theirs.
            if (DeviceInfo.getInstance().hasFlag(32) && (input.length() > 3)) {
                // Only the first point is replaced, so "47.5" becomes "47,5".
                int i = input.indexOf('.');
                if (i != -1) {
                    String temp = input.substring(0, i);
                    temp += "," + input.substring(i + 1);
                    input = temp;
                }
            }
        }
        return input;
    }

    /**
     * Reverses normalizeInput for reading: on devices with capability 32, every comma becomes a
     * point.
     */
    private String getFieldText(TextInputItem nord) {
        if (DeviceInfo.getInstance().hasFlag(32)) {
            return nord.getEditText().replace(',', '.');
        } else {
            return nord.getEditText();
        }
    }


    /**
     * Discards the last built position whenever a style is applied.
     */
    @Override
    public void applyStyle(BaseItem style) {
        super.applyStyle(style);
        currentPosition = null;
    }

    /**
     * Reads the fields in the format currently selected. On failure, the collected message is
     * logged as a warning and false is returned; otherwise the result is the subclass's answer
     * from onPositionReady.
     */
    public boolean applyInput() {
        StringBuffer errorMessage = new StringBuffer();
        currentPosition = buildPosition(currentFormat(), errorMessage);
        if (currentPosition == null) {
            Logger2.warn(errorMessage.toString());

            return false;
        } else {
            return onPositionReady(currentPosition);
        }

    }


    @Override
    public void onItemAction(ActionLabel n, WidgetContract source) {
        // After OK, updateDialog is called only when the input was accepted; BACK calls it without
        // reading the fields.
        if (n == OK_COMMAND) {
            if (applyInput()) {
                updateDialog();
            }
        } else if (n == BACK_COMMAND) {
            updateDialog();
        }
    }

    @Override
    public void onScreenChanged(app.ui.ListItem item) {

        // A new format rebuilds the fields from the old input, and the two calls below then
        // refresh their labels.
        if (item == formatField) {
            rebuildFields(currentFormat());
            onScreenChanged(latitudeField);
            onScreenChanged(longitudeField);
        } else if (item == latitudeField) {
            String val = null;
            try {

                int format=currentFormat();
                // For formats 5 to 7 the label is left as it is, since parseCoordinate would only
                // return 0 for them.
                if((format == 5) || (format== 6)|| (format== 7)) {
                    return;
                }

                val = getFieldText(latitudeField);
                double nord=parseCoordinate(val,(format));
                latitudeField.setLabel(StringTable.latitude+" "
                        +  Coordinate.formatCoordinate(nord,format));
            } catch (Exception e) {
                Logger2.write("Latitude: setLabel"
                        + e + " val=" + val);
                try {
                    latitudeField.setLabel(StringTable.latitude);
                } catch (Exception e2){}
            }
        } else if (item == longitudeField) {
            try {
                int format=currentFormat();
                if((format == 5) || (format== 6)|| (format== 7)) {
                    return;
                }

                double est=parseCoordinate(getFieldText(longitudeField),format);
                longitudeField.setLabel( StringTable.longitude+" " + Coordinate.formatCoordinate(est,format));
            } catch (Exception e) {
                Logger2.write("Longitude: setLabel" + e);
                try {
                    longitudeField.setLabel(StringTable.longitude);
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Receives the coordinate built from the fields; its return value becomes applyInput's result
     * and decides whether OK calls updateDialog.
     */
    protected abstract boolean onPositionReady(Coordinate position);

}
