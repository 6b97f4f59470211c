/*
 * Hands every caller the same shared Logger, whatever class is passed.
 */
package app.log;

public class LoggerFactory {
    static final Logger INSTANCE = new Logger();

    public static Logger getLogger(Class clazz) {
        return INSTANCE;
    }
}
