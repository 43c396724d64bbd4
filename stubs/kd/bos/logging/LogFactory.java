// Plain stand-in for the host platform's class kd.bos.logging.LogFactory: logs to stderr.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return message -> System.err.println(type.getSimpleName() + " ERROR " + message);
    }
}
