/*
 * Calls a public static method by name via reflection, passing through checked reflection errors.
 */
package com.lanvelor.fnsdk.core;

import java.lang.reflect.Method;

public class RefUtil {

    public static Object invokeStatic(Class<?> cls, String name, Class<?>[] types, Object[] args) throws Exception {
        Method m = cls.getMethod(name, types);
        return m.invoke(null, args);
    }
}
