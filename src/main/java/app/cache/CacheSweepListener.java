package app.cache;

/**
 * Told of the instances a ReferenceCache sweep drops.
 */
public interface CacheSweepListener {
}
