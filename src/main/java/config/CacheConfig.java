package config;

/** The configuration a cache registry is made with. */
public class CacheConfig {
}
