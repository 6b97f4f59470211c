/*
 * Builds the URLs of the app's web services and wiki pages from one base address. The base comes
 * from the "service.url" system property, with a built-in default. Each Endpoint carries a
 * relative path, a secure flag, an optional port and an optional query string. buildUrl combines
 * these with the shared base and applies two switches: legacyPaths removes "geoapp2/" from the
 * URL, and httpsDisabled stops the upgrade to https. getInstance creates the single ServiceUrls on
 * first use.
 */
package app.archive;

public final class ServiceUrls {
    private static ServiceUrls instance;
    /**
     * All endpoints are joined onto this base plus an optional port; the setting "service.url"
     * points them at another server.
     */
    private String baseUrl = System.getProperty("service.url", "http://lic.geoapp.example");
    /**
     * Static field initializers run in textual order before the static block below, so these exist
     * before the wiki endpoints are derived.
     */
    public static ServiceUrls.Endpoint netApi = new ServiceUrls.Endpoint("net", false);
    public static ServiceUrls.Endpoint tourApi = new ServiceUrls.Endpoint("geoapp2/api/tour/", false);
    public static ServiceUrls.Endpoint tourenPacket = new ServiceUrls.Endpoint("touren/packet", false);
    public static ServiceUrls.Endpoint licenseLookup = new ServiceUrls.Endpoint("geoapp/GetLicense", true);
    public static ServiceUrls.Endpoint appRoot = new ServiceUrls.Endpoint("geoapp", false);
    public static ServiceUrls.Endpoint licenseApi = new ServiceUrls.Endpoint("geoapp2/api/license", true);
    public static ServiceUrls.Endpoint poiApi = new ServiceUrls.Endpoint("geoapp2/pois", false);
    public static ServiceUrls.Endpoint demoTrackSearch = new ServiceUrls.Endpoint("geoapp/DemoTrackSearch2.jsp", false);
    public static ServiceUrls.Endpoint routingApi = new ServiceUrls.Endpoint("routing/route?", false);
    public static ServiceUrls.Endpoint authApi = new ServiceUrls.Endpoint("geoapp2/authenticate", true);
    public static ServiceUrls.Endpoint onlineMapsApi = new ServiceUrls.Endpoint("downloads/onlinemaps", true);
    public static ServiceUrls.Endpoint externalMapsPage;
    public static ServiceUrls.Endpoint mapPackagesPage;
    public static ServiceUrls.Endpoint vectorMapsPage;
    public static ServiceUrls.Endpoint layerDownloadsPage;
    public static ServiceUrls.Endpoint wikiRoot;
    public static ServiceUrls.Endpoint pulseBeltPage;
    public static ServiceUrls.Endpoint mainPage;
    public static ServiceUrls.Endpoint faqPage;
    public static ServiceUrls.Endpoint licenseExplanationPage;
    private boolean legacyPaths;
    private boolean httpsDisabled;

    public static ServiceUrls getInstance() {
        if (instance == null) {
            instance = new ServiceUrls();
        }

        return instance;
    }

    public static String getNetUrl() {
        return getInstance().buildUrl(netApi);
    }

    public String buildUrl(ServiceUrls.Endpoint e) {
        // A port of 0, the default when none is set, adds no port part.
        String portPart = e.getPort() > 0 ? ":" + e.getPort() : "";
        // For licenseApi this joins the base with "geoapp2/api/license"; since that endpoint is
        // secure, every "http:" is then turned into "https:", and any query is appended last.
        String url = FileOperation.joinPath(this.baseUrl + portPart, e.getPath());
        // Legacy server layout has no versioned path prefix
        if (this.legacyPaths) {
            url = url.replace("geoapp2/", "");
        }

        if (!this.httpsDisabled && e.isSecure()) {
            url = url.replace("http:", "https:");
        }

        if (e.query != null) {
            url = url + e.query;
        }

        return url;
    }

    static {
        // withIphoneSkin sets the query on the new Endpoint and returns that same object.
        externalMapsPage = (new ServiceUrls.Endpoint("wiki/index.php/Externe_Karten", true)).withIphoneSkin();
        mapPackagesPage = (new ServiceUrls.Endpoint("wiki/index.php/Karten_Pakete", true)).withIphoneSkin();
        vectorMapsPage = (new ServiceUrls.Endpoint("wiki/index.php/Vektor_Karten", true)).withIphoneSkin();
        layerDownloadsPage = (new ServiceUrls.Endpoint("wiki/index.php/Layer_Downloads", true)).withIphoneSkin();
        // wikiRoot must be assigned before the subpage calls below, which copy it.
        wikiRoot = (new ServiceUrls.Endpoint("wiki/index.php/", true)).withIphone2Skin();
        // Each subpage copies wikiRoot's secure flag, port and "?useskin=iphone2" query and
        // appends the page name to the path, so wikiRoot itself stays unchanged.
        pulseBeltPage = wikiRoot.subpage("Pulsgurte_verwenden");
        mainPage = wikiRoot.subpage("Hauptseite");
        faqPage = wikiRoot.subpage("Fragen_und_Antworten#Warum_bricht_die_Track-Aufzeichnung_auf_meinen_Huawei_Ger.C3.A4t_ab.3F");
        licenseExplanationPage = wikiRoot.subpage("Erkl%C3%A4rung_des_Lizenzsystem");
    }

    public static class Endpoint {
        private String path;
        private boolean secure;
        private String query;
        private int port;

        public Endpoint(String path, boolean isSecure) {
            this.path = path;
            this.secure = isSecure;
        }

        /**
         * A field-by-field copy, so changes made by subpage do not touch the source endpoint.
         */
        private ServiceUrls.Endpoint copy() {
            ServiceUrls.Endpoint point = new ServiceUrls.Endpoint(this.path, this.secure);
            point.port = this.port;
            point.query = this.query;
            return point;
        }

        public ServiceUrls.Endpoint subpage(String p) {
            ServiceUrls.Endpoint res = this.copy();
            res.path = this.path + p;
            return res;
        }

        /**
         * Changes this endpoint in place instead of copying, so any other reference to the same
         * object sees the new query.
         */
        public ServiceUrls.Endpoint withIphone2Skin() {
            this.query = "?useskin=iphone2";
            return this;
        }

        public ServiceUrls.Endpoint withIphoneSkin() {
            this.query = "?useskin=iphone";
            return this;
        }

        public int getPort() {
            return this.port;
        }

        public String getPath() {
            return this.path;
        }

        public boolean isSecure() {
            return this.secure;
        }
    }
}
