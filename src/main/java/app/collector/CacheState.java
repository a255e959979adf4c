package app.collector;

/**
 * Cache state of a {@link BitmapGroup}; a new group starts with a fresh one.
 */
final class CacheState {
}
