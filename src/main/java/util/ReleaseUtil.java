/*
 * Closes any Closeable while keeping an IOException thrown by close from reaching the caller.
 */
package util;

import java.io.Closeable;
import java.io.IOException;

public class ReleaseUtil {
    /**
     * Closes quietly; null is allowed.
     */
    public static void release(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
