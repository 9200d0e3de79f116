/*
 * Looks up the Iris API once, when the class is initialised, and caches the instance and its
 * shadow-pass method. inShadowPass returns false if either is missing, if the call throws, or if
 * the result is not Boolean.TRUE.
 */
package com.obvarex.f15c.client;

import java.lang.reflect.Method;

/** Asks a loaded shader mod (Iris API) whether it is drawing its shadow pass; false without one. */
public final class JetShaderCompat {
    private static final Object API;
    private static final Method SHADOW_PASS;

    static {
        Object api = null;
        Method shadowPass = null;
        try {
            Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            api = type.getMethod("getInstance").invoke(null);
            shadowPass = type.getMethod("isRenderingShadowPass");
        } catch (ReflectiveOperationException | LinkageError absent) {
            // LinkageError is caught as well. If getInstance succeeds but the method lookup fails,
            // the instance is dropped.
            api = null;
        }
        API = api;
        SHADOW_PASS = shadowPass;
    }

    private JetShaderCompat() {
    }

    public static boolean inShadowPass() {
        if (API == null || SHADOW_PASS == null) {
            return false;
        }
        try {
            // equals treats a null or non-Boolean result as false.
            return Boolean.TRUE.equals(SHADOW_PASS.invoke(API));
        } catch (ReflectiveOperationException | RuntimeException error) {
            return false;
        }
    }
}
