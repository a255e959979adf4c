/*
 * Holds bitmaps laid out as a rows-by-cols grid, with one string key per entry, a random
 * identifier, its own cache state and a maximum size fixed at four. Equality and hashing use only
 * the keys array, so groups with the same keys in the same order count as the same group.
 */
package app.collector;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.UUID;

/**
 * Represents a group of {@link Bitmap}s, compared by their keys.
 */
class BitmapGroup {

    /**
     * Each instance gets a new random id, and equals ignores it, so two equal groups still have
     * different ids.
     */
    final String uuid;

    final Bitmap[] bitmaps;
    final int rows;
    final int cols;
    final String[] keys;

    final CacheState state;

	final int maxSize;

    BitmapGroup(Bitmap[] bitmaps, String[] keys, int rows, int cols) {
        this.uuid = UUID.randomUUID().toString();

        this.bitmaps = bitmaps;
        this.cols = cols;
        this.rows = rows;

        this.state = new CacheState();
        this.keys = keys;
        this.maxSize = 4;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // An exact class match is required, so a subclass instance never equals a BitmapGroup.
        if (obj.getClass() != BitmapGroup.class) return false;

        BitmapGroup instance = (BitmapGroup) obj;
        // A null keys array makes the group unequal to everything, even itself.
        if (keys == null) return false;
        if (instance.keys == null) return false;

        if (keys.length != instance.keys.length) return false;

        for (int i = 0; i < keys.length; ++i) {
            if (!keys[i].equals(instance.keys[i])) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(keys);
    }
}
