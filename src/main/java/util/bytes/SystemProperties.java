/*
 * Looks up a named setting inside a privileged block. It checks a per-thread Map first, when one
 * is set on the current thread, and otherwise uses system properties. isPropertyEnabled is true
 * only for a value equal to "true" ignoring ASCII case; a missing value or an
 * AccessControlException gives false.
 */
package util.bytes;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

public class SystemProperties {
    private static final ThreadLocal threadLocalProperties = new ThreadLocal();

    private static String getPropertyPrivileged(final String name) {
        return (String) AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                Map map = (Map) SystemProperties.threadLocalProperties.get();
                if (map != null) {
                    return map.get(name);
                }
                return System.getProperty(name);
            }
        });
    }

    public static boolean isPropertyEnabled(String name) {
        try {
            String value = getPropertyPrivileged(name);
            return value != null ? "true".equals(Strings.toLowerCase(value)) : false;
        } catch (AccessControlException e) {
            return false;
        }
    }
}
