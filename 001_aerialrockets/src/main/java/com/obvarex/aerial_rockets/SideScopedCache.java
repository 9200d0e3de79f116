package com.obvarex.aerial_rockets;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One weak-keyed map per logical side, so a single process running client and server keeps their
 * entries apart. Callers synchronise around it.
 */
public final class SideScopedCache<K, V> {
    private final Map<K, V> client = new WeakHashMap<>();
    private final Map<K, V> server = new WeakHashMap<>();

    public Map<K, V> on(boolean clientSide) {
        return clientSide ? client : server;
    }
}
