package app.license.ui;

import java.io.ByteArrayInputStream;

import shared.onyx.web.dto.WebLicenseInfoDto;

public class LicenseData {
    public String productName;
    public String title;
    public String description;
    public app.license.payment.NameValuePair offer;
    public app.license.LicenseInfo ownedLicense;
    public app.license.LicenseInfo pendingLicense;
    public String link;
    private boolean demo;
    private boolean checked;
    public WebLicenseInfoDto licenseInfo;
    public byte[] rawData;
    /**
     * The bytes the fingerprint of this license data is built from.
     */
    public byte[] dataKey;
    public app.geo.BoundingBox signKey;

    /**
     * dataKey comes from dataTree when given, else from licenseTree, else stays null.
     */
    public LicenseData(app.license2.TreeNode licenseTree, String productName, String label, String description, String link, app.geo.BoundingBox signKey, app.license2.TreeNode dataTree) {
        if (licenseTree != null) {
            this.rawData = licenseTree.bytes;
        }
        this.productName = productName;
        this.title = label;
        this.description = description;
        this.link = link;
        this.signKey = signKey;
        if (dataTree != null)
        {
            this.dataKey = dataTree.bytes;
        } else if (licenseTree != null)
        {
            this.dataKey = licenseTree.bytes;
        }
    }

    /**
     * Creates an id from the given bytes and the optional bounding box.
     *
     * @param keyBytes     The bytes to fingerprint.
     * @param boundingBoxIn An optional bounding box that is appended to the id.
     *
     * @return The generated id.
     */
    private static String buildFingerprint(byte[] keyBytes, app.geo.BoundingBox boundingBoxIn)
    {
        String _info = app.util.TextUtils2.toHexString(keyBytes);
        _info += "_" + (boundingBoxIn != null ? boundingBoxIn.toCsv() : "");
        return _info;
    }

    private byte[] loadFile(String fileName) {
        // Resources are looked up under the lowercased product name; a null productName throws.
        return app.resource.ResourceHelper.getBytes(this.productName.toLowerCase(), fileName);
    }

    /**
     * Creates a fingerprint for the given license.
     *
     * @param licenseInfo The license.
     *
     * @return The fingerprint.
     */
    public static String fingerprintOfLicense(app.license.LicenseInfo licenseInfo) {
        app.geo.BoundingBox boundingBox = null;
        try
        {
            boundingBox = licenseInfo.getLicense();
        } catch (Exception e)
        {
        }
        return buildFingerprint(licenseInfo.getKeyBytes(), boundingBox);
    }

    /**
     * Creates a fingerprint for the given data.
     *
     * @param keyBytes The bytes to fingerprint.
     *
     * @return The fingerprint.
     */
    public static String fingerprintOfBytes(byte[] keyBytes) {
        return buildFingerprint(keyBytes, null);
    }

    /**
     * @param licenseInfo The license info to check.
     *
     * @return `true`, if this license info is a match for this license data.
     */
    public boolean matches(app.license.LicenseInfo licenseInfo) {
        String fingerprint = buildFingerprint(licenseInfo.getKeyBytes(), licenseInfo.getLicense());
        return this.fingerprint(true).equals(fingerprint);
    }

    /**
     * @return This object.
     */
    public LicenseData markChecked() {
        this.checked = true;
        return this;
    }

    public LicenseData markDemo() {
        this.demo = true;
        return this;
    }

    public String readInfo() {
        try {
            byte[] bytes = loadFile("info.txt");
            // Any failure, including a missing file, yields an empty string.
            return new String(bytes, "ISO-8859-1");
        } catch (Exception exc) {
            return "";
        }
    }

    public app.ui.BitmapImage readImage() {
        try {
            byte[] imageBytes = loadFile("image.png");
            if (imageBytes != null)
            {
                ByteArrayInputStream stream = new java.io.ByteArrayInputStream(imageBytes);
                // Returns null if the file is missing or cannot be decoded.
                return app.ui.BitmapImage.fromStreamRgb(stream);
            }
        } catch (Exception exc) {
        }
        return null;
    }

    /**
     * Gets the owned license or, if that's not available, the pending license.
     *
     * @return The active license or null.
     */
    public app.license.LicenseInfo activeLicense() {
        if (this.ownedLicense != null) {
            return this.ownedLicense;
        } else if (this.pendingLicense != null) {
            return this.pendingLicense;
        }
        return null;
    }

    /**
     * Gets an id for this license data.
     *
     * @param includeLicense True, if the sign key is part of the id.
     *
     * @return The id.
     */
    public String fingerprint(boolean includeLicense) {
        app.geo.BoundingBox boundingBox = includeLicense ? this.signKey : null;

        return buildFingerprint(this.dataKey, boundingBox);
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isDemo() {
        return this.demo;
    }

    /**
     * Gets a flag indicating whether this license data is usable: it is no demo or a license is owned.
     *
     * @return True or false.
     */
    public boolean isUsable() {
        return !this.demo || this.ownedLicense != null;
    }
}
