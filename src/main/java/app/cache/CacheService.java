package app.cache;

/** A cache; CacheRegistry is the one this app has. */
public interface CacheService {
}
