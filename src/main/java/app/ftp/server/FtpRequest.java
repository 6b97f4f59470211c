package app.ftp.server;

/**
 * FTP request parsing.<br>
 * Parses an FTP command (request). Assigns the command and the argument.
 */
public class FtpRequest {

    /** Complete request line. */
    private String line = null;

    /** The command (request). */
    private String command = null;

    /** The argument. */
    private String argument = null;

    /**
     * Ctor.
     * @param line Complete request line.
     */
    public FtpRequest(String line) {
        // Surrounding whitespace is trimmed before parsing; a null line throws.
        this.line = line.trim();
        parse();
    }

    /**
     * Parses the command string.
     */
    private void parse() {
        // Only the first space splits the line, so the argument keeps any further spaces and its
        // original case; with no space the argument stays null.
        int firstWhitespace = line.indexOf((int) ' ');

        if (firstWhitespace != -1) {
            // separate the command line in argument and command
            argument = line.substring(firstWhitespace + 1);

            // Uppercase command
            command = line.substring(0, firstWhitespace).toUpperCase();
        } else
            // uppercase command
            command = line.toUpperCase();

        // remove leading X if necessary
        if ((command.length() > 0) && (command.charAt(0) == 'X'))
            command = command.substring(1);
    }

    /**
     * Returns the argument.
     * @return Argument.
     */
    public String getArgument() {
        return argument;
    }

    /**
     * Returns the command (request).
     * @return Command.
     */
    public String getCommand() {
        return command;
    }

    /**
     * Checks if this request includes an argument.
     * @return <code>true</code> if this request has an argument.
     */
    public boolean hasArgument() {
        return (getArgument() != null);
    }
}
