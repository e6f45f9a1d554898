/*
 * Implements CacheService; the constructor hands its config to a null check, and a volatile static
 * field can hold one instance.
 */
package app.cache;

import checks.Checks;

import config.CacheConfig;

import java.util.concurrent.ConcurrentHashMap;

public final class CacheRegistry implements CacheService {

    public static volatile CacheRegistry instance;

    public CacheRegistry(CacheConfig config) {
        Checks.checkNotNull(config);
        new ConcurrentHashMap<>();
    }

}
