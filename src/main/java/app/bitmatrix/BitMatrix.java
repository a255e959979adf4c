/*
 * Stores a GF(2) matrix as rows of 64-bit words; getBit and setBit both place cell (row, col) at
 * word (col+shift)/64, bit (col+shift)%64. writeBits and readBits move bit sequences
 * most-significant-first through consecutive cells, and multiply XORs rows of one matrix into this
 * one to form a product. multiplyBytes chains these: it loads bytes into a one-column matrix,
 * multiplies, and reads bytes back.
 */
package app.bitmatrix;

public class BitMatrix {
    public int rows;
    public int columns;
    public int wordsPerRow;
    public int paddedWordsPerRow;

    public long firstWordMask;
    public long lastWordMask;

    public byte spare;
    public byte fillFlag;

    /**
     * Column offset added to every column index in getBit, setBit and clearTail; the constructor
     * sets it to zero.
     */
    public short shift;

    public int cursor;
    public int pending;

    /**
     * Indexed [row][word]; each row array is allocated with columns longs.
     */
    public long[][] data;

    public BitMatrix(int r, int c) {
        rows = r;
        columns = c;

        // Ceiling division: 64 columns need 1 word, 65 need 2, 130 need 3.
        wordsPerRow = (c + 64 - 1) / 64;

        // Odd word counts from three up are padded to an even count.
        if (wordsPerRow >= 3 && (wordsPerRow & 1) != 0) {
            paddedWordsPerRow = wordsPerRow + 1;
        } else {
            paddedWordsPerRow = wordsPerRow;
        }

        // Both masks cover the low c bits, e.g. c = 10 gives 0x3FF, while c = 64 gives all ones
        // because lowMask(64) shifts by zero.
        if (wordsPerRow == 1) {
            firstWordMask = BitOps.shiftedMask(c, 0);
            lastWordMask = BitOps.shiftedMask(c, 0);
        } else {
            firstWordMask = BitOps.lowMask(c % 64);
            lastWordMask = BitOps.allOnes();
        }

        // Set to 2 when the first word is only partly used, as for c = 130 whose mask keeps 2
        // bits, and 0 for c = 64 or 128.
        if (firstWordMask != BitOps.allOnes()) {
            fillFlag = 2;
        } else {
            fillFlag = 0;
        }

        shift = 0;
        cursor = 0;
        pending = 0;

        data = new long[rows][columns];
    }

    /**
     * For every set bit a(i,k), word 0 of b's row k is XORed into row i. A positive mode clears
     * this matrix first, while mode 0 adds to what is there. b needs at least a.columns rows.
     */
    public void multiply(BitMatrix a, BitMatrix b, int mode) {
        if (mode > 0) {
            clearTail(0);
        }

        int rowsA = a.rows;
        int colsA = a.columns;
        // A column count that is a multiple of 64 keeps all bits because lowMask(0) is all ones;
        // one column keeps bit 0 only.
        long last_mask = BitOps.lowMask(columns % 64);

        // Only the first word of each row takes part in the product.
        for (int i = 0; i < rowsA; i++) {
            for (int k = 0; k < colsA; k++) {
                if (a.getBit(i, k) > 0) {
                    data[i][0] ^= (b.data[k][0] & last_mask);
                }
            }
        }
    }

    public void writeByte(byte value, int offset) {
        writeBits(value, 8, offset, 0);
    }

    /**
     * The first cell read becomes the highest bit, so cells 1,0,0,0,0,0,0,1 yield 0x81; each row
     * is scanned from col, then the next row from col again.
     */
    public int readBits(int numBits, int row, int col) {
        int value = 0;
        int total_r = rows;
        int total_c = columns;

        for (int i = row; i < total_r; i++) {
            for (int j = col; j < total_c; j++) {
                if (numBits <= 0) {
                    // Only the inner loop is left; later rows enter it and leave at once.
                    break;
                }
                numBits--;
                int bit = getBit(i, j);
                value |= (bit & 1) << numBits;
            }
        }

        return value;
    }

    /**
     * Byte i fills rows 8i to 8i+7 of a column vector. Returns this × vec as rows/8 bytes, and
     * rows past a multiple of 8 stay zero. Needs vec.length ≥ rows/8 and columns ≤ rows.
     */
    public byte[] multiplyBytes(byte[] vec) {
        int count = rows / 8;
        BitMatrix tmp = new BitMatrix(rows, 1);

        for (int i = 0; i < count; i++) {
            tmp.writeByte(vec[i], i * 8);
        }

        BitMatrix res = new BitMatrix(rows, tmp.columns);
        res.multiplyWith(this, tmp);

        byte[] out = new byte[count];
        for (int i = 0; i < count; i++) {
            out[i] = res.readByte(i * 8);
        }

        return out;
    }

    public byte[] encodeBytes(byte[] input) {
        return multiplyBytes(input);
    }

    public void multiplyWith(BitMatrix a, BitMatrix b) {
        multiply(a, b, 1);
    }

    public int getBit(int row, int col) {
        return BitOps.extractBit(data[row][(col + shift) / 64], (col + shift) % 64);
    }

    /**
     * A single word per row is cleared cell by cell; otherwise word 0 loses bits from shift
     * upward, middle words are zeroed, and the last word loses its low (columns+shift)%64 bits, or
     * all of them when that is 0.
     */
    public void clearTail(int err) {
        // Note: Variable 'err' is not used in the logic, it's just in the signature
        long mask1 = BitOps.highMask(64 - shift);
        long mask2 = BitOps.lowMask((columns + shift) % 64);

        if (wordsPerRow == 1) {
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    setBit(r, c, 0);
                }
            }
        } else {
            for (int r = 0; r < rows; r++) {
                data[r][0] &= ~mask1;

                for (int w = 1; w < wordsPerRow - 1; w++) {
                    data[r][w] = 0;
                }

                data[r][wordsPerRow - 1] &= ~mask2;
            }
        }
    }

    public void setBit(int row, int col, int bit) {
        int word_idx = (col + shift) / 64;
        int bit_offset = (col + shift) % 64;

        long target = data[row][word_idx];
        long cleared = target & ~(BitOps.one() << bit_offset);

        // Negating 0 or 1 gives 0 or all ones, so set_val holds the target bit only for 1; callers
        // here pass only 0 or 1.
        long mask = -BitOps.widen(bit);
        long set_val = (BitOps.one() << ((col + shift) % 64)) & mask;

        data[row][word_idx] = cleared | set_val;
    }

    public void writeBits(int value, int numBits, int row, int col) {
        int total_r = rows;
        int total_c = columns;

        for (int i = row; i < total_r; i++) {
            for (int j = col; j < total_c; j++) {
                if (numBits <= 0) {
                    break;
                }
                numBits--;

                int bit_to_set = (value >>> numBits) & 1;
                setBit(i, j, bit_to_set);
            }
        }
    }

    /**
     * Values 128–255 wrap to negative, e.g. 200 becomes -56.
     */
    public byte readByte(int offset) {
        return (byte) readBits(8, offset, 0);
    }
}
