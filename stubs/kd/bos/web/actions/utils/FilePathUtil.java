// Plain stand-in for the host platform's class kd.bos.web.actions.utils.FilePathUtil: a file path as stored.
package kd.bos.web.actions.utils;

public class FilePathUtil {

    /** The stored form of a path: forward slashes, from the root. */
    public static String dealPath(String path, String type) {
        String stored = path.replace('\\', '/');
        return stored.startsWith("/") ? stored : "/" + stored;
    }
}
