// Stand-in for the unit's shared logger (common.system.mod4): one line per call on standard
// error, "<LEVEL> <tag> <SimpleClassName>: <message>".
package common.system.mod4.logger;

import java.text.MessageFormat;

/**
 * Tagged logger for one class. Arguments, when given, fill {0}, {1}, ... of the message
 * (MessageFormat); a message without arguments is written as it is.
 */
public final class Logger {

    private final String mTag;
    private final String mClassName;

    private Logger(String tag, String className) {
        mTag = tag;
        mClassName = className;
    }

    public static Logger getLogger(Class<?> clazz, String tag) {
        return new Logger(tag, clazz.getSimpleName());
    }

    public void debug(String message, Object... args) {
        log("DEBUG", message, args);
    }

    public void info(String message, Object... args) {
        log("INFO", message, args);
    }

    public void warn(String message, Object... args) {
        log("WARN", message, args);
    }

    public void error(String message, Object... args) {
        log("ERROR", message, args);
    }

    private void log(String level, String message, Object... args) {
        // Messages without arguments often hold quotes and braces, so only format when asked to.
        String text = (args == null || args.length == 0) ? message : MessageFormat.format(message, args);
        System.err.println(level + " " + mTag + " " + mClassName + ": " + text);
    }
}
