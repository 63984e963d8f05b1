/*
 * Lets each thread replace system-property lookups with its own map of overrides, held in a
 * ThreadLocal. When the current thread has a map, getProperty reads only from it, so a name absent
 * from the map yields null even if System has a value; without a map it falls back to
 * System.getProperty. The boolean setters store "true" or "false" strings and drop the thread's
 * map once it is empty.
 */
package unnamed;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

public class SystemPropertyOverrides {
    public final static ThreadLocal overrides;

    static {
        overrides = new ThreadLocal();
    }


    public static ThreadLocal getOverrides() {
        return overrides;
    }

    public static String getProperty(final String propertyName) {
        return (String) AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                Map props = (Map) getOverrides().get();
                if (props != null) {
                    return props.get(propertyName);
                } else {
                    return System.getProperty(propertyName);
                }
            }
        });
    }

    public static boolean getBooleanProperty(String property) {
        try {
            String p = getProperty(property);
            if (p != null) {
                // Any value whose Strings.toLowerAscii form is not exactly "true" counts as false,
                // as does a missing property or a denied read.
                return "true".equals(Strings.toLowerAscii(p));
            }
        } catch (AccessControlException e) {
            // ignore
        }

        return false;
    }

    /**
     * Clear the specified property from the system property override map. Returns the previous value of
     * the property, or false if it was not set.
     */
    public static boolean clearProperty(String property) {
        boolean previous = getBooleanProperty(property);

        Map props = (Map) overrides.get();

        // With no override map this returns false even when the earlier lookup, which then came
        // from System, was true.
        if (props == null) {
            return false;
        }

        props.remove(property);

        if (props.isEmpty()) {
            overrides.remove();
        } else {
            overrides.set(props);
        }

        return previous;
    }

    public static boolean setProperty(String property, boolean value) {
        boolean previous = getBooleanProperty(property);

        Map props = (Map) overrides.get();

        if (props == null) {
            props = new HashMap();
        }

        props.put(property, value ? "true" : "false");
        overrides.set(props);

        return previous;
    }
}
