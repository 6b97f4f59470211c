/*
 * Detects the running platform once and keeps the result as a shared DeviceInfo with a vendor
 * code, a phone code, flag bits and a few tuning values. getInstance creates it through detect.
 * detect asks device.info.DeviceInfo.instance whether the host is Android, iPhone or PC, and
 * otherwise matches the microedition.platform system property. Callers then read the fields and
 * test bits with hasFlag. getProperties, applyTo and appendProperties export the values as string
 * properties, and resolveModel looks up a model name from the app's "Model" setting on demand.
 */
package fendelor.apps.common;

import java.util.Enumeration;
import java.util.Hashtable;

import app.util.Logger2;
import app.util.PropertyMap2;
import app.util.VendorNames;

public class DeviceInfo {

    // Sonyericsson 1001=p1, 1002=m600
    private static DeviceInfo instance;
    /**
     * Vendor code set by detect; it stays 0 when no platform branch matches.
     */
    public int vendor;
    public int phone;
    public String model;
    public int modelVariant;
    /**
     * Bit set tested by hasFlag; for example, flags 32 makes hasFlag(32) true and hasFlag(128)
     * false.
     */
    public int flags;
    private Hashtable properties;
    public boolean restricted;
    public boolean extended;
    public int limit = 32;
    public String version = "1";
    private int offset = -47;
    public String statusText = "false";
    public int state = 0;

    /**
     * Creates the instance on the first call only; detect always returns an object, so later calls
     * return the same one and the log line is written once.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = detect();
            if (instance != null) {
                Logger2.info(instance.toString(), 10);
            }
        }
        return instance;
    }

    private static DeviceInfo detect() {
        String platform = null;
        DeviceInfo info = new DeviceInfo();

        // Host checks run in the order Android, iPhone, PC, then the platform string, and the
        // first match wins.
        if (device.info.DeviceInfo.instance.isAndroid()) {
            info.vendor = 5;
            info.flags = 128;
            info.limit = 60;
            info.version = "2";
            info.extended = device.info.DeviceInfo.instance.hasPressureSensor();
            info.restricted = device.info.DeviceInfo.instance.hasVfpSupport();
        } else if (device.info.DeviceInfo.instance.isIPhone()) {
            info = new DeviceInfo();
            info.vendor = 9;
            info.flags = 1984;
            info.limit = 60;
            info.version = "2";
            info.state = 1;
            info.offset = 0;
            info.restricted = true;
        } else if (device.info.DeviceInfo.instance.isPc()) {
            info.vendor = 99;
        } else {
            // A null property leaves vendor 0 and an empty string, which matches none of the
            // substring tests below.
            platform = System.getProperty("microedition.platform");
            if (platform == null) {
                info.vendor = 0;
                platform = "";
            } else {
                platform = platform.toLowerCase();
            }
            // Nokia is tested first, so a string holding both "nokia" and "sony" gets a Nokia
            // code; "s60" gives vendor 2 with flags 32, otherwise vendor 1 with flags 0.
            if (platform.indexOf("nokia") >= 0) {
                if (platform.indexOf("s60") >= 0) {
                    info.vendor = 2;
                    info.flags = 32;
                } else {
                    info.vendor = 1;
                    info.flags = 0;
                }
            } else if (platform.indexOf("sony") >= 0 || System.getProperty("com.sonyericsson.imei") != null) {
                info.vendor = 3;
                if (platform.indexOf("p1") >= 0) {
                    info.phone = 0x3E9;
                    info.flags = 0x1;
                } else if (platform.indexOf("m600") >= 0) {
                    info.phone = 0x3EA;
                    info.flags = 0x1;
                }
            } else if (platform.indexOf("jbed") >= 0) {
                info.vendor = 4;
            } else if (platform.toLowerCase().indexOf("samsung") >= 0 || platform.toLowerCase().indexOf("s8000") >= 0) {
                info.vendor = 6;
                info.flags = 31;
            }
        }
        return info;
    }

    /**
     * Reads the static instance without creating it, so this returns false before the first
     * getInstance call.
     */
    public static boolean isVendor(int vendor) {
        return instance != null && (instance.vendor == vendor);
    }

    public boolean hasFlag(int check) {
        return (flags & check) != 0;
    }

    /**
     * Copies every cached property into target, then lets the carrier write its own entries, which
     * come after and may replace keys; returns the same target.
     */
    public PropertyMap2 applyTo(PropertyMap2 target) {
        Hashtable p = getProperties();
        for (Enumeration e = p.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            target.put(key, p.get(key));
        }
        device.info.DeviceInfo.instance.getCarrier().writeTo(target);
        return target;
    }

    /**
     * Appends each entry as " key='value'", for example " pi.vendor='5'" on Android. Order follows
     * Hashtable enumeration, and the String casts hold because getProperties stores only strings.
     */
    public void appendProperties(StringBuffer target) {
        Hashtable p = getProperties();
        for (Enumeration e = p.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            target.append(" ");
            target.append(key);
            target.append("=");
            target.append("'" + ((String) p.get(key)) + "'");
        }
    }

    public int getOffset() {
        return offset;
    }

    /**
     * While model is null the lookup is retried on every call; modelVariant stays 0 unless the
     * setting contains "9295".
     */
    public int getModelVariant() {
        if(model == null) {
            resolveModel();
        }
        return modelVariant;
    }
    
    public String resolveModel() {
        // PC hosts never get a model. A setting containing "5690", "7710" or "9295" maps to
        // "samsung1"; anything else leaves model null, and null is returned.
        if (model == null && !device.info.DeviceInfo.instance.isPc()) {
            String ms = AppContext.getApp().getSetting("Model");
            if (ms != null) {
                if (ms.indexOf("5690") != -1) {
                    model = "samsung1";
                } else if (ms.indexOf("7710") != -1) {
                    model = "samsung1";
                } else if (ms.indexOf("9295") != -1) {
                    model = "samsung1";
                    modelVariant = 1;
                }
            }
        }
        return model;
    }

    /**
     * Built once on first use, so vendor and phone are captured at that moment; later changes to
     * those fields do not show up in the table.
     */
    public Hashtable getProperties() {
        if (properties == null) {
            properties = new Hashtable();
            properties.put("pi.vendor", "" + vendor);
            properties.put("pi.phone", "" + phone);
            properties.put("pi.build_date", "17.09.2020");
            properties.put("pi.build_version", "3.6.4");
            properties.put("pi.language", "German");
        }
        return properties;
    }

    public String getVendorName() {
        return VendorNames.nameOf(vendor);
    }

    public String toString() {
        return new StringBuffer().append("Vendor: ").append(String.valueOf(vendor)).append(" Phone: ").
                append(String.valueOf(phone)).append(" Flags: ").append(String.valueOf(flags)).toString();
    }
}
