// Plain stand-in for the host platform's class kd.bos.logging.Log.
package kd.bos.logging;

public interface Log {

    void error(String message);
}
