package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class CryptoUtilsTest {

    private static final byte AES = 3;
    private static final byte CTR = 4;

    @Test
    public void decryptsWhatItEncryptedAndNotWithAnotherKey() {
        byte[] key = CryptoUtils.hexStringToBytes("000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F");
        byte[] iv = CryptoUtils.resultForCode(16).getData();
        byte[] plain = "1234;DE12500105170648489890".getBytes();

        CryptoResult encrypted = CryptoUtils.encrypt(AES, CTR, key, iv, plain);
        assertEquals(0, encrypted.getCode());
        assertFalse(Arrays.equals(plain, encrypted.getData()));
        assertArrayEquals(plain, CryptoUtils.decrypt(AES, CTR, key, iv, encrypted.getData()).getData());

        byte[] wrongKey = key.clone();
        wrongKey[0] ^= 1;
        assertFalse(Arrays.equals(plain, CryptoUtils.decrypt(AES, CTR, wrongKey, iv, encrypted.getData()).getData()));
        assertEquals(-4203, CryptoUtils.decrypt(AES, CTR, null, iv, encrypted.getData()).getCode());
    }

    @Test
    public void bouncyCastleEnginesAndDigestsAreTheNamedOnes() {
        // DES (algorithm 1) and MD5 (digest 1) run through CryptoHelper; known answers.
        byte[] des = CryptoUtils.encrypt((byte) 1, (byte) 1, CryptoUtils.hexStringToBytes("133457799BBCDFF1"), null,
                CryptoUtils.hexStringToBytes("0123456789ABCDEF")).getData();
        assertEquals("85E813540F0AB405", CryptoUtils.toHex(des));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", CryptoUtils.toHex(CryptoUtils.digestOf((byte) 1, "abc".getBytes()).getData()));
    }
}
