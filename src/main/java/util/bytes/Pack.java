/*
 * Converts between an int and four bytes. intToBigEndian writes the most significant byte first,
 * at off..off+3; littleEndianToInt reads the least significant byte first. For example, 0x01020304
 * is written as 01 02 03 04, and bytes 04 03 02 01 read back as 0x01020304.
 */
package util.bytes;

public abstract class Pack {
    public static void intToBigEndian(int value, byte[] out, int off) {
        out[off] = (byte) (value >>> 24);
        int second = off + 1;
        out[second] = (byte) (value >>> 16);
        int third = second + 1;
        out[third] = (byte) (value >>> 8);
        out[third + 1] = (byte) value;
    }

    public static int littleEndianToInt(byte[] bytes, int off) {
        int second = off + 1;
        int low = bytes[off] & 255;
        int third = second + 1;
        int lowTwo = low | ((bytes[second] & 255) << 8);
        return (bytes[third + 1] << 24) | lowTwo | ((bytes[third] & 255) << 16);
    }
}
