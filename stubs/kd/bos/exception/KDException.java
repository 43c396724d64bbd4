// Plain stand-in for the host platform's class kd.bos.exception.KDException.
package kd.bos.exception;

public class KDException extends RuntimeException {
}
