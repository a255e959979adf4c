/*
 * Helpers for byte and char arrays: null-aware equality, copying, filling and hashing, plus a
 * read-only iterator over object arrays.
 */
package util.bytes;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class Arrays2 {
    /**
     * Returns true for the same reference, including both null, and false when only one is null.
     * Otherwise it compares lengths, then elements, and returns at the first mismatch.
     */
    public static boolean areEqual(byte[] first, byte[] second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if (first.length != second.length) {
            return false;
        }
        int i = 0;
        while (i != first.length) {
            if (first[i] != second[i]) {
                return false;
            }
            i++;
        }
        return true;
    }

    public static boolean areEqual(char[] first, char[] second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if (first.length != second.length) {
            return false;
        }
        for (int i = 0; i != first.length; i++) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null input gives null; an empty array gives a new empty array.
     */
    public static byte[] cloneArray(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }

    /**
     * Throws NullPointerException when the array is null.
     */
    public static void fill(byte[] array, byte value) {
        for (int i = 0; i < array.length; i++) {
            array[i] = value;
        }
    }

    /**
     * Null hashes to 0 and an empty array to 1. Otherwise hash starts at length+1 and folds
     * elements from last to first as hash*257 XOR element, wrapping on overflow. Example {1,2}: 3
     * → 771^2=769 → 197633^1=197632. Bytes are sign-extended, so negative values XOR as negative
     * ints.
     */
    public static int hashCode(byte[] data) {
        if (data == null) {
            return 0;
        }
        int length = data.length;
        int hash = data.length + 1;
        while (true) {
            int i = length - 1;
            if (i < 0) {
                return hash;
            }
            hash = (hash * 257) ^ data[i];
            length = i;
        }
    }

    /**
     * Same scheme as the byte version; chars are unsigned, so no sign extension occurs.
     */
    public static int hashCode(char[] data) {
        if (data == null) {
            return 0;
        }
        int length = data.length;
        int hash = data.length + 1;
        while (true) {
            int i = length - 1;
            if (i < 0) {
                return hash;
            }
            hash = (hash * 257) ^ data[i];
            length = i;
        }
    }

    public static class ArrayIterator<T> implements Iterator<T> {
        private int index = 0;
        private final T[] mArray;

        public ArrayIterator(T[] array) {
            this.mArray = array;
        }

        @Override
        public boolean hasNext() {
            return this.index < this.mArray.length;
        }

        @Override
        public T next() {
            // Returns elements in order, then throws NoSuchElementException once all are consumed.
            int position = this.index;
            T[] array = this.mArray;
            if (position != array.length) {
                int current = this.index;
                this.index = current + 1;
                return array[current];
            }
            throw new NoSuchElementException("Out of elements: " + this.index);
        }

        @Override
        public void remove() {
            // The iterator is read-only.
            throw new UnsupportedOperationException("Cannot remove element from an Array.");
        }
    }
}
