/*
 * Boxes an int through Integer.valueOf, which reuses cached small values.
 */
package util.bytes;

public class Integers {
    public static Integer valueOf(int i) {
        return Integer.valueOf(i);
    }
}
