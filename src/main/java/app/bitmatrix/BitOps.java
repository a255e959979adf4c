package app.bitmatrix;

public class BitOps {

    public static long one() {
        return 1L;
    }

    public static long allOnes() {
        return 0xFFFFFFFFFFFFFFFFL;
    }

    public static long widen(int bit_val) {
        return (long)bit_val;
    }

    public static int toInt(long l_val) {
        return (int)l_val;
    }

    // Low-bit mask of n bits, shifted left by pos.
    public static long shiftedMask(int n, int pos) {
        return lowMask(n) << pos;
    }

    // Mask with the lowest n bits set; n == 0 yields all bits.
    public static long lowMask(int n) {
        // The % 64 makes n == 0 a shift of 0, since a 64-bit shift of a long in Java would also
        // act as a shift of 0.
        return allOnes() >>> ((64 - n) % 64);
    }

    // Mask with the highest n bits set; n == 0 yields all bits.
    public static long highMask(int n) {
        // Java uses only the low 6 bits of a long shift count, so n == 0 shifts by 64 and leaves
        // all ones.
        return allOnes() << (64 - n);
    }

    public static int extractBit(long word, int bit) {
        return toInt((word >>> bit) & one());
    }
}
