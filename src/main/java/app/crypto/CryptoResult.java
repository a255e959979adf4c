/*
 * Pairs a status code with optional output bytes. The code-only constructor leaves data null, and
 * callers use code 0 for success.
 */
package app.crypto;

public class CryptoResult {

    public CryptoResult(int code) {
        this(code, null);
    }

    public CryptoResult(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    private byte[] data;

    private int code;
}
