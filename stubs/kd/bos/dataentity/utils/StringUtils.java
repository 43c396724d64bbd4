// Plain stand-in for the host platform's class kd.bos.dataentity.utils.StringUtils: commons-lang3's helpers.
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
