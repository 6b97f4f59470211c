package app.ftp.server;

import app.util.ObjectList;

/**
 * Holds the settings, aliases, reply table and logging switches shared by the FTP server code.
 */
public class FtpContext {

    /**
     * The class Alias.
     */
    public static class Alias {
        private String key;
        private String value;

        /**
         * Ctor.
         * @param key Alias.
         * @param value Path.
         */
        public Alias(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    // Parameters
    private ObjectList<Alias> aliases;

    /** Port number. */
    private int port;

    /** Host name. */
    private String host;

    /** The address. */
    private String address;

    /** Debug flag. */
    public boolean debugEnabled;

    /** Info flag. */
    public boolean infoEnabled;

    /** The warning flag. */
    public boolean warningsEnabled;

    /** Template table. */
    private ReplyTable replies;

    /**
     * Ctor.
     * @param port Port number.
     * @param host Host name.
     * @param address The address.
     */
    public FtpContext(int port, String host, String address) {
        this.warningsEnabled = true;
        this.infoEnabled = false;
        this.debugEnabled = false;
        this.port = port;
        this.host = host;
        this.address = address;

        this.replies = new ReplyTable();
    }

    /**
     * Registers an alias.
     * @param path Alias.
     * @param in Path the alias stands for.
     * @return this.
     */
    public FtpContext addAlias(String path, String in) {
        // The alias list is created on first use, so getAlias and matchesAlias must handle a null
        // list.
        if (aliases == null)
            aliases = new ObjectList<Alias>();
        // Duplicate keys are kept; getAlias returns the value of the first one added.
        aliases.add(new Alias(path, in));
        return this;
    }

    /**
     * Creates a FileSystemView.
     * @return The FileSystemView.
     */
    public FileSystemView createAcceptor() {
        // Each call returns a new FileSystemView; every session builds its own in its constructor.
        return new FileSystemView(host, this);
    }

    /**
     * Writes debug info.
     * @param text Debug info.
     */
    public void debug(String text) {
        if (debugEnabled)
            System.out.println("debug:" + text);
    }

    /**
     * Returns the physical path given an alias.
     * @param path Alias.
     * @return Physical path.
     */
    public String getAlias(String path) {
        // Lookup matches the whole key exactly and is case sensitive; null means no alias exists.
        if (aliases == null || aliases.size() == 0)
            return null;
        for (Alias alias : aliases) {
            if (alias.key.equals(path))
                return alias.value;
        }
        return null;
    }

    /**
     * Get the host address.
     * @return The host address.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Returns the port number.
     * @return The port number.
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the status table.
     * @return The status table.
     */
    public ReplyTable getReplies() {
        return replies;
    }

    /**
     * Writes extended info.
     * @param text Text.
     */
    public void info(String text) {
        if (infoEnabled)
            System.out.println("info:" + text);
    }

    /**
     * Checks if a path starts with the path of a registered alias.
     * @param path Path to check.
     * @return true if the path starts with an alias' path.
     */
    public boolean matchesAlias(String path) {
        if (aliases == null || aliases.size() == 0)
            return false;
        for (Alias alias : aliases) {
            // This matches on the alias value, not the key: a path counts as inside an alias when
            // it starts with the aliased path, so "/data" also matches "/database".
            if (path.startsWith(alias.value))
                return true;
        }
        return false;
    }

    /**
     * Sets the address.
     * @param address Address.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Logs the exception.
     * @param message Message.
     */
    public void logException(Object message) {
        // Exceptions go out as warnings, so they print only while warningsEnabled is true; a null
        // message throws a NullPointerException.
        warning(message.toString());
    }

    /**
     * Logs a warning.
     * @param message Message.
     */
    public void warning(String message) {
        if (warningsEnabled)
            System.out.println("warning:" + message);
    }

    /**
     * Returns this same context.
     * @return this.
     */
    public FtpContext self() {
        // Logging calls across the package go through self().
        return this;
    }
}
