/*
 * Uses the first generic interface of the lambda's class, or the class name if there is none, and
 * strips the "interface " prefix that Class.toString adds.
 */
package unnamed;

import java.lang.reflect.Type;

/**
 * Renders a lambda as its function type, e.g. "unnamed.Function<java.lang.String>".
 */
public final class Reflection {

    public static String renderLambdaToString(Object lambda) {
        Type[] interfaces = lambda.getClass().getGenericInterfaces();
        String result = interfaces.length > 0 ? interfaces[0].toString() : lambda.getClass().getName();
        return result.startsWith("interface ") ? result.substring("interface ".length()) : result;
    }
}
