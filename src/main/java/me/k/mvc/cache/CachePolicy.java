package me.k.mvc.cache;

/**
 * Define cache policies
 */
public enum CachePolicy {
    IGNORE_CACHE,           // Do not load data from cache
    CACHE_ONLY,             // Load only from cache
    NETWORK_ONLY,           // Load only from network
    CACHE_ELSE_NETWORK,     // Load from cache, if not available then from network
    NETWORK_ELSE_CACHE,     // Load from network, if not available then from cache
    CACHE_THEN_NETWORK,     // Load from cache then refresh from network
}
