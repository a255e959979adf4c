/*
 * Keeps a named set of string and binary entries in memory and persists them as one encrypted,
 * MAC-protected hex file in the app's private storage. open builds an instance whose constructor
 * validates input, draws a random per-instance session key and then either starts empty or calls
 * loadStore. loadStore reads the file, picks the key derivation and MAC scheme from its first four
 * characters, verifies the MAC, decrypts, and hands the plaintext to parseStoredData. Every
 * in-memory value is held re-encrypted under the session key and is decrypted only by the getters
 * and serializeEntries. put, remove and clear change memory only; initializeStore derives the file
 * key, optionally passing it through an Android Keystore HMAC key, and writes the file through
 * saveToFile.
 */
package app.securestore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import app.crypto.CryptoResult;
import app.crypto.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

public class SecureStore {

    /**
     * Name given to open. It is the suffix of the store's file name and, with a fixed suffix, the
     * input to the digest that forms the per-store keystore alias.
     */
    private String storeName;

    /* Static details */
    private static final String entrySeparator = CryptoUtils.decryptString("AF7E");
    /**
     * Both separators are written as raw bytes, one between entries and one between the three
     * fields of an entry. checkValue rejects string values containing either one, so that
     * parseStoredData can split the decrypted data back apart.
     */
    private static final String fieldSeparator = CryptoUtils.decryptString("AF71");

    /**
     * 32 random bytes drawn per instance in the constructor. sealEntry and encryptEntry use it
     * with mode byte 4, so entry values never sit in the maps as plain bytes. It is never written
     * to disk, so sealed entries from one instance cannot be opened by another.
     */
    private byte[] sessionKey;

    /**
     * seedA to seedD are concatenated in that order by deriveKeyFromParts into 64 bytes of
     * derivation material, used for legacy and V2 files.
     */
    private static final byte[] seedA = new byte[16];

    private static final byte[] seedB = new byte[16];

    private static final byte[] seedC = new byte[16];

    private static final byte[] seedD = new byte[16];

    /**
     * keyPart1 to keyPart4 are laid end to end into the 64-byte MAC key that loadStore uses only
     * for V2 files.
     */
    private static final byte[] keyPart1 = new byte[16];

    private static final byte[] keyPart2 = new byte[16];

    private static final byte[] keyPart3 = new byte[16];

    private static final byte[] keyPart4 = new byte[16];

    /**
     * Combined through decryptWithEncodedKey with a fixed hex constant to give the derivation
     * material for V3, V4 and V5 files and for initializeStore.
     */
    private static final byte[] wrapKey = new byte[16];

    /**
     * Combined with a different fixed hex constant to give the MAC key used by decryptWithMacKey
     * for V3 and V4 files; it is also folded into the key that sealWithMac hashes.
     */
    private static final byte[] macKey = new byte[16];

    /* Constants */

    private static final String formatTagLegacy = CryptoUtils.decryptString("5DE67824");
    /**
     * Each tag is matched against the first four characters of the file in loadStore. Only
     * headerTag, equal to formatTagV5, is ever written by saveToFile, so the other tags are
     * formats that are read but never produced.
     */
    private static final String formatTagV2 = CryptoUtils.decryptString("5DE67827");
    private static final String formatTagV3 = CryptoUtils.decryptString("5DE67826");
    private static final String formatTagV4 = CryptoUtils.decryptString("5DE67821");
    private static final String formatTagV5 = CryptoUtils.decryptString("5DE67820");
    private static final String headerTag = formatTagV5;
    /**
     * Prepended to the store name by fileNameFor to give the file name under the app's private
     * files directory.
     */
    private static final String filePrefix = CryptoUtils.decryptString("3B921B4A");
    /**
     * Evaluated once at class load. It gates keystore use through checkKeystoreReady and
     * isHardwareKeystoreSupported, since KeyGenParameterSpec needs API level 23.
     */
    private static boolean supportsKeystoreAuth = Build.VERSION.SDK_INT >= 23;
    /**
     * Static, so it is shared by every instance and overwritten by each constructor call.
     * keystoreHasAlias and macWithKeystore use it as the alias only when reading V3 files.
     */
    private static String packageName = null;
    /**
     * Provider name passed to KeyStore, KeyGenerator and SecretKeyFactory for every keystore
     * operation.
     */
    private static final String keyStoreProvider = CryptoUtils.decryptString("2CB82C676B142867975AF6A413E372");
    /**
     * Algorithm of the Mac that macWithKeystore runs with the stored keystore key.
     */
    private static final String macAlgorithm = CryptoUtils.decryptString("25BB297657350D1EC715");

    /**
     * One value as held in memory: a fresh 16-byte IV from sealEntry and the value encrypted under
     * sessionKey. Both fields are read only by encryptEntry.
     */
    private class StoredEntry {
        private byte[] iv;
        private byte[] ciphertext;

        StoredEntry(byte[] iv, byte[] ciphertext){
            this.iv = iv;
            this.ciphertext = ciphertext;
        }
    }

    /**
     * A key lives in at most one of the two maps. putString and putBinary remove it from the other
     * map, and the getters report -4315 when the key belongs to the other kind.
     */
    private Map<String, StoredEntry> stringEntries;
    private Map<String, StoredEntry> binaryEntries;

    // ***** ***** ***** ***** constructor ***** ***** ***** *****

    private SecureStore(String name, String password, int blindingFactor, Context context) throws BindingException {
        // Validation runs before any state is set. sessionKey must exist before loadStore, because
        // parseStoredData seals each loaded value with it. Any exception that is not a
        // BindingException is wrapped as -4300.
        try {
            SecureStore.requireContext(context);
            SecureStore.validateStoreName(name);
            SecureStore.requirePositive(blindingFactor);

            SecureStore.packageName = context.getPackageName();
            storeName = name;
            sessionKey = SecureStore.randomBytes(32);
            if (SecureStore.storeFileExists(name, context)) {
                // loadStore returns true when macWithKeystore could not read the keystore key's
                // info. The keystore key is then dropped, and initializeStore derives a new key
                // and rewrites the file in the current format.
                if (loadStore(password, blindingFactor, name, context)) {
                    deleteKeystoreKey();
                    initializeStore(password, blindingFactor, context);
                }
            } else {
                // No file, or one too short to hold a tag, gives empty maps. Nothing is written
                // until initializeStore is called.
                stringEntries = new HashMap<String, StoredEntry>();
                binaryEntries = new HashMap<String, StoredEntry>();
            }
        } catch (BindingException b) {
            throw b;
        } catch (Exception e) {
            throw new BindingException(-4300, e);
        }
    }

    // ***** ***** ***** ***** helpers ***** ***** ***** *****

    private String decryptWithMacKey(byte[] ciphertext) throws BindingException {
        // Computes a MAC rather than a decryption. The static macKey is combined with a fixed
        // constant into a full key, decryptData runs createMac over the bytes with it and returns
        // hex, and the full key is wiped even when decryptData throws.
        byte[] fullMacKey = SecureStore.decryptWithEncodedKey(SecureStore.macKey, "8FEA624303F97DBC03ACF3C9680C9BE93B36954226569A2FDEA2381C30E904444E03723CAE2A6AC034B40891CDF204AF306F374526A4766629D127AA7D4F9A7A");
        try {
            return decryptData(ciphertext, fullMacKey);
        } finally {
            CryptoUtils.wipe(fullMacKey);
        }
    }

    @SuppressLint("TrulyRandom")
    @TargetApi(23)
    private void createKeystoreKey() throws BindingException {
        try {
            // Creates a 512-bit HmacSHA256 signing key under the per-store alias, usable without
            // user authentication. Any failure becomes -4300 without the cause.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keystoreAlias(), KeyProperties.PURPOSE_SIGN);
            builder.setKeySize(512);
            builder.setUserAuthenticationRequired(false);
            KeyGenParameterSpec spec = builder.build();
            KeyGenerator generator = KeyGenerator.getInstance("HmacSHA256", SecureStore.keyStoreProvider);
            generator.init(spec);
            generator.generateKey();
        } catch (Exception e) {
            throw new BindingException(-4300);
        }
    }

    private static void throwError(int nativeCode) throws BindingException {
        // Always throws: error -4300, with the native code appended to a fixed message in the
        // wrapped Throwable.
        throw new BindingException(-4300, new Throwable(CryptoUtils.decryptString("24B83C7076132D40D270E19B5CF46574CCDE3167") + nativeCode));
    }

    private static void checkValue(String text) throws BindingException {
        // Null gives -4312. A value containing either separator gives -4314, because
        // serializeEntries writes string values raw and parseStoredData would split them at that
        // point.
        if ((text == null)) {
            throw new BindingException(-4312);
        }
        if (text.contains(entrySeparator) || text.contains(fieldSeparator)) {
            throw new BindingException(-4314);
        }
    }

    private static String fileNameFor(String name) {
        return SecureStore.filePrefix + name;
    }

    @SuppressLint("TrulyRandom")
    @TargetApi(23)
    private void deleteKeystoreKey() throws BindingException {
        try {
            // Removes only the per-store alias, and a missing alias is not an error. The
            // package-name alias is never deleted here.
            KeyStore keyStore = KeyStore.getInstance(SecureStore.keyStoreProvider);
            keyStore.load(null);

            if (keyStore.containsAlias(keystoreAlias())) {
                keyStore.deleteEntry(keystoreAlias());
            }
        } catch (Exception e) {
            throw new BindingException(-4300, e);
        }
    }

    private void parseStoredData(byte[] data) throws BindingException {
        try {
            // The maps are replaced before parsing, so a failure part way leaves them holding only
            // the entries parsed so far.
            stringEntries = new HashMap<String, StoredEntry>();
            binaryEntries = new HashMap<String, StoredEntry>();

            // byte[] to hex str
            String hexStr = CryptoUtils.toHex(data);
            // separate entries
            String hexEntrySeparator = CryptoUtils.toHex(SecureStore.entrySeparator.getBytes());
            String[] codedEntries = SecureStore.splitHexAligned(hexStr, hexEntrySeparator);
            // Empty plaintext, as written for a store with no entries, splits into one empty part
            // and leaves the maps empty.
            if (codedEntries.length == 1 && codedEntries[0].length() == 0) {
                return;
            }
            for (String codedEntry : codedEntries) {
                // hex str to entry str
                String hexFieldSeparator = CryptoUtils.toHex(SecureStore.fieldSeparator.getBytes());
                String[] entryComponents = SecureStore.splitHexAligned(codedEntry, hexFieldSeparator);
                // Each entry must have exactly three fields: key, value and type. Any other count,
                // or any exception while decoding, becomes -4305.
                if (entryComponents.length == 3) {
                    byte[] key = CryptoUtils.hexStringToBytes(entryComponents[0]);
                    byte[] value = CryptoUtils.hexStringToBytes(entryComponents[1]);

                    // Type "0" marks a string whose raw bytes are the value. Any other type is
                    // binary: its value field holds hex text that is decoded a second time before
                    // sealing. Example: binary bytes 0x01 0xFF are stored as the text "01FF".
                    if ("0".equals(new String(CryptoUtils.hexStringToBytes(entryComponents[2])))) {
                        StoredEntry entry = sealEntry(value);
                        stringEntries.put(new String(key), entry);
                    } else {
                        StoredEntry entry = sealEntry(CryptoUtils.hexStringToBytes(new String(value)));
                        binaryEntries.put(new String(key), entry);
                    }

                    // Wipes only the byte arrays; the String copies made for the map keys are not
                    // affected.
                    CryptoUtils.wipe(key);
                    CryptoUtils.wipe(value);
                } else {
                    throw new BindingException(-4305);
                }
            }
        } catch (Exception e) {
            throw new BindingException(-4305);
        } finally {
            // The caller's decrypted buffer is wiped on every path, including success.
            CryptoUtils.wipe(data);
        }
    }

    /**
     * Splits hex text on the separator, matching only at even offsets so every part stays on
     * whole bytes.
     */
    private static String[] splitHexAligned(String hex, String sep) {
        // Example: the separator "BC" in "ABCD" is found at offset 1, which is odd and straddles
        // two bytes, so the search resumes at offset 2. Nothing more is found, and "ABCD" comes
        // back as one part. A separator at the very end yields a trailing empty part.
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int idx = hex.indexOf(sep);
        while (idx >= 0) {
            if (idx % 2 == 0) {
                parts.add(hex.substring(start, idx));
                start = idx + sep.length();
                idx = hex.indexOf(sep, start);
            } else {
                idx = hex.indexOf(sep, idx + 1);
            }
        }
        parts.add(hex.substring(start));
        return parts.toArray(new String[0]);
    }

    // ***** ***** ***** ***** public interface ***** ***** ***** *****

    public static void deleteStore(String name, Context context) throws BindingException {
        // Only the file is removed; the store's keystore key stays. A missing file gives -4304,
        // and the result of deleteFile is not checked.
        try {
            SecureStore.validateStoreName(name);
            SecureStore.requireContext(context);
            if (!SecureStore.hasStoreFile(name, context)) {
                throw new BindingException(-4304);
            }

            String fileName = SecureStore.fileNameFor(name);
            context.deleteFile(fileName);
        } catch (BindingException b) {
            throw b;
        } catch (Exception e) {
            throw new BindingException(-4300, e);
        }
    }

    /**
     * Checks the per-store alias, not the package-name alias.
     */
    private boolean hasKeystoreKey() throws BindingException
    {
        return keystoreHasAlias(false);
    }

    /**
     * True only on API 23 or later when the per-store alias exists. initializeStore uses it to
     * decide whether deriveKey passes the key through the keystore HMAC.
     */
    private boolean isKeystoreReady() throws BindingException
    {
        return checkKeystoreReady(false);
    }

    public static SecureStore open(String name, String password, int blindingFactor, Context context) throws BindingException {
        // Either reads the existing file or starts empty; it does not write a file.
        return new SecureStore(name, password, blindingFactor, context);
    }

    @Deprecated
    @SuppressLint("TrulyRandom")
    @TargetApi(23)
    public static boolean isHardwareKeystoreSupported() {
        // Probes by generating a throwaway HmacSHA256 key under a random 64-hex-character alias,
        // asking its KeyInfo whether it lives in secure hardware, then deleting it. Any exception
        // gives false, as does an API level below 23. If the exception comes after generateKey,
        // the probe key is not deleted.
        if (SecureStore.supportsKeystoreAuth) {
            try {
                String alias = CryptoUtils.toHex(SecureStore.randomBytes(32));
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN);
                builder.setKeySize(512);
                builder.setUserAuthenticationRequired(false);
                KeyGenParameterSpec spec = builder.build();
                KeyGenerator generator = KeyGenerator.getInstance("HmacSHA256", SecureStore.keyStoreProvider);
                generator.init(spec);
                SecretKey key = generator.generateKey();
                SecretKeyFactory factory = SecretKeyFactory.getInstance(key.getAlgorithm(), SecureStore.keyStoreProvider);
                KeyInfo keyInfo = (KeyInfo) factory.getKeySpec(key, KeyInfo.class);

                boolean isHardwareBacked = keyInfo.isInsideSecureHardware();

                KeyStore keyStore = KeyStore.getInstance(SecureStore.keyStoreProvider);
                keyStore.load(null);
                keyStore.deleteEntry(alias);

                return isHardwareBacked;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    // ***** ***** ***** ***** private interface ***** ***** ***** *****

    private static CryptoResult decryptEnvelope(String ciphertext, byte[] decryptionKey) {
        // Layout written by saveToFile: characters 0 to 3 are the tag, 4 to 35 the 32-hex-digit
        // IV, then the ciphertext, then 64 hex digits of MAC. Example: a 200-character file gives
        // ciphertext from 36 to 136. The key is wiped here, so callers must not reuse it.
        String ivHex = ciphertext.substring(4, 36);
        int startEncryptedData = 36;
        int endEncryptedData = ciphertext.length() - 64;
        String encryptedData = ciphertext.substring(startEncryptedData, endEncryptedData);
        CryptoResult dataResult = CryptoUtils.decrypt((byte) 3, (byte) 3, decryptionKey, CryptoUtils.hexStringToBytes(ivHex), CryptoUtils.hexStringToBytes(encryptedData));

        CryptoUtils.wipe(decryptionKey);

        return dataResult;
    }

    private String keystoreAlias() throws BindingException {
        // The alias is the hex digest of the store name plus a fixed suffix, so each store name
        // gets its own stable alias. A digest failure throws.
        CryptoResult aliasResult = CryptoUtils.digestOf((byte) 3, (storeName + "329D2D6C").getBytes());
        if (aliasResult.getCode() != 0) {
            SecureStore.throwError(aliasResult.getCode());
        }
        return CryptoUtils.toHex(aliasResult.getData());
    }

    private String decryptData(byte[] data, byte[] decryptionKey) throws BindingException {
        // Computes a MAC with mode byte 3 over data keyed by decryptionKey and returns it as hex;
        // nothing is decrypted. loadStore compares this hex with the last 64 characters of the
        // file.
        CryptoResult decResult = CryptoUtils.createMac((byte) 3, data, decryptionKey);
        if (decResult.getCode() == 0) {
            return CryptoUtils.toHex(decResult.getData());
        }

        SecureStore.throwError(decResult.getCode());
        return null;
    }

    private static void requireContext(Context context) throws BindingException {
        // Gives -4306, and is checked before any use of the context.
        if (context == null) {
            throw new BindingException(-4306);
        }
    }

    private void writeStoreFile(Context context, String value) throws Exception {
        // Writes straight to the store file name, and MODE_PRIVATE replaces any previous content.
        // In finally the stream is flushed, synced to disk and closed, but only if it was opened.
        String tmpFilePath = SecureStore.fileNameFor(storeName);
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(tmpFilePath, Context.MODE_PRIVATE);
            fos.write(value.getBytes());
        } finally {
            if (fos != null) {
                fos.flush();
                fos.getFD().sync();
                fos.close();
            }
        }
    }

    private static void validateStoreName(String name) throws BindingException {
        // The checks run in this order. Null gives -4301. '-', '_' and '.' are mapped to 'x'
        // before the isEmptyOrDigits check, so those three characters are treated alike, and a
        // failure gives -4303. Last, a length of 0 or over 100 gives -4302.
        if (name == null) {
            throw new BindingException(-4301);
        }
        String nameVariant = name.replace('-', 'x');
        nameVariant = nameVariant.replace('_', 'x');
        nameVariant = nameVariant.replace('.', 'x');

        if (!CryptoUtils.isEmptyOrDigits(nameVariant)) {
            throw new BindingException(-4303);
        }

        if (name.length() == 0 || name.length() > 100) {
            throw new BindingException(-4302);
        }
    }

    private static void requireBytes(byte[] value) throws BindingException {
        // Null gives -4312, the same code as a null string value.
        if ((value == null)) {
            throw new BindingException(-4312);
        }
    }

    private void saveToFile(byte[] encryptionKey, Context context) throws Exception {
        // Plaintext of all entries. It is wiped right after encryption, whether or not encryption
        // succeeded.
        byte[] nativeBuffer = serializeEntries();

        // A new 16-byte IV for each save, written as 32 hex digits after the tag.
        byte[] iv = SecureStore.randomBytes(16);

        CryptoResult encResult = CryptoUtils.encrypt((byte) 3, (byte) 3, encryptionKey, iv, nativeBuffer);

        // Dispose temporary native memory (security)
        CryptoUtils.wipe(nativeBuffer);

        if (encResult.getCode() != 0) {
            SecureStore.throwError(encResult.getCode());
            return;
        }

        String ivHex = CryptoUtils.toHex(iv);
        String encData = CryptoUtils.toHex(encResult.getData());

        // Tag, IV and ciphertext are hex text. The MAC is computed over their bytes and appended
        // as 64 hex digits, matching what loadStore checks for V5 files.
        StringBuilder saveBuf = new StringBuilder(SecureStore.headerTag + ivHex + encData);

        // Sign the data envelope
        byte[] envelopeBytes = CryptoUtils.hexStringToBytes(saveBuf.toString());
        // envelopeBytes is the data to MAC, and encryptionKey is hashed into the MAC key.
        String mac = sealWithMac(envelopeBytes, encryptionKey);
        saveBuf.append(mac);

        // Save to file
        writeStoreFile(context, saveBuf.toString());
    }

    private boolean loadStore(String password, int blindingFactor, String name, Context context) throws Exception {
        // Reads the whole file as text; the tag is its first four characters.
        String fileContent = readStoreFile(name, context);

        CryptoResult decResult;
        boolean isLocked = false;

        String tagPrefix = fileContent.substring(0, 4);
        // Legacy files carry no IV and no MAC. Everything after the tag is ciphertext, decrypted
        // with a null IV and a key derived from the seed arrays.
        if (tagPrefix.equals(SecureStore.formatTagLegacy)) {
            byte[] decryptionKey = new byte[32];
            isLocked = deriveKeyFromParts(password, blindingFactor, SecureStore.seedA, SecureStore.seedB, SecureStore.seedC, SecureStore.seedD, decryptionKey);

            decResult = CryptoUtils.decrypt((byte) 3, (byte) 3, decryptionKey, null, CryptoUtils.hexStringToBytes(fileContent.substring(4)));

            CryptoUtils.wipe(decryptionKey);
        } else {
            // Every other format ends with a 64-hex-digit MAC over the bytes of everything before
            // it.
            String fileMAC = fileContent.substring(fileContent.length() - 64, fileContent.length());

            String mac;
            byte[] decryptionKey;
            byte[] fileData = CryptoUtils.hexStringToBytes(fileContent.substring(0, fileContent.length() - 64));

            // V2 derives the key from the seed arrays without the keystore; its MAC key is
            // keyPart1 to keyPart4 laid end to end into 64 bytes.
            if (tagPrefix.equals(SecureStore.formatTagV2)) {
                decryptionKey = new byte[32];
                isLocked = deriveKeyFromParts(password, blindingFactor, seedA, seedB, seedC, seedD, decryptionKey);

                byte[] macKey = new byte[64];
                System.arraycopy(SecureStore.keyPart1, 0, macKey, 0, SecureStore.keyPart1.length);
                System.arraycopy(SecureStore.keyPart2, 0, macKey, 16, SecureStore.keyPart2.length);
                System.arraycopy(SecureStore.keyPart3, 0, macKey, 32, SecureStore.keyPart3.length);
                System.arraycopy(SecureStore.keyPart4, 0, macKey, 48, SecureStore.keyPart4.length);

                mac = decryptData(fileData, macKey);

                // Dispose MAC Key (security)
                CryptoUtils.wipe(macKey);
            } else {
                // V3 files used the package name as the keystore alias; V4, V5 and any other tag
                // use the per-store alias.
                boolean hasPackageSpecificAlias = (tagPrefix.equals(SecureStore.formatTagV3));

                byte[] dynamicDerivationMaterial = decryptWithEncodedKey(SecureStore.wrapKey, "D60847D9882AF9C526DD62895C7CB230845B73C0B25821EE472ADEC263F78DFDCA2A0F43CFAE941FC56F986ED000FD619A3F3D485FC1B9354F83FA600051D985");

                decryptionKey = new byte[32];
                // The keystore HMAC is applied only if keystore support is present and the chosen
                // alias exists.
                isLocked = deriveKeyMaterial(password, blindingFactor, dynamicDerivationMaterial, checkKeystoreReady(hasPackageSpecificAlias), hasPackageSpecificAlias, decryptionKey);

                // V3 and V4 use the fixed MAC key. V5, and any unknown tag, use a MAC key hashed
                // from macKey and the derived key, as saveToFile writes it.
                if ((tagPrefix.equals(SecureStore.formatTagV3)) || (tagPrefix.equals(SecureStore.formatTagV4))) {
                    mac = decryptWithMacKey(fileData);
                } else
                {
                    mac = sealWithMac(fileData, decryptionKey);
                }

                CryptoUtils.wipe(dynamicDerivationMaterial);
            }

            // A mismatch stops with -4316 before decryption. For V5 the MAC depends on the derived
            // key, so a wrong password fails here. For V2 to V4 the MAC does not depend on it, so
            // a wrong password shows up only as a decryption or parse failure.
            if (!mac.equals(fileMAC)) {
                throw new BindingException(-4316);
            }

            // decryptEnvelope wipes decryptionKey.
            decResult = decryptEnvelope(fileContent, decryptionKey);
        }
        int errCode;
        if (decResult.getCode() == 0) {
            try {
                // The isLocked flag from derivation is returned only after the plaintext has
                // parsed.
                parseStoredData(decResult.getData());
                return isLocked;
            } catch (BindingException e) {
                // A V3 file that decrypts but does not parse is retried once, with a key derived
                // without the keystore HMAC. Any other parse error is rethrown.
                if ((e.getErrorCode() == -4305) && tagPrefix.equals(SecureStore.formatTagV3)) {
                    byte[] dynamicDerivationMaterial = decryptWithEncodedKey(SecureStore.wrapKey, "D60847D9882AF9C526DD62895C7CB230845B73C0B25821EE472ADEC263F78DFDCA2A0F43CFAE941FC56F986ED000FD619A3F3D485FC1B9354F83FA600051D985");

                    byte[] decryptionKey = new byte[32];
                    isLocked = deriveKey(password, blindingFactor, dynamicDerivationMaterial, false, decryptionKey);

                    // Dispose derivation material (security)
                    CryptoUtils.wipe(dynamicDerivationMaterial);

                    decResult = decryptEnvelope(fileContent, decryptionKey);
                    if (decResult.getCode() == 0) {
                        parseStoredData(decResult.getData());
                        return isLocked;
                    }
                    errCode = decResult.getCode();
                }
                else
                {
                    throw e;
                }
            }
        }
        else {
            errCode = decResult.getCode();
        }
        // Reached only with a nonzero native code, so this always throws.
        SecureStore.throwError(errCode);
        return isLocked;
    }

    private boolean deriveKeyMaterial(String password, int blindingFactor, byte[] dynamicDerivationMaterial, boolean useKeystore, boolean hasPackageSpecificAlias, byte[] decryptionKey) throws Exception {
        boolean isLocked = false;
        // A null password is treated as empty. The password bytes are wiped before the result is
        // checked.
        byte[] passBytes = password == null ? new byte[0] : password.getBytes();
        // derivePbkdf2 receives the password bytes, the derivation material, blindingFactor and an
        // output length of 32.
        CryptoResult kResult = CryptoUtils.derivePbkdf2((byte) 3, passBytes, dynamicDerivationMaterial, blindingFactor, 32);
        // Dispose passwords (security)
        CryptoUtils.wipe(passBytes);

        if (kResult.getCode() != 0) {
            SecureStore.throwError(kResult.getCode());
            return true; // isLocked
        }

        // Fills decryptionKey, which is 32 bytes in every caller, with the derived bytes.
        System.arraycopy(kResult.getData(), 0, decryptionKey, 0, decryptionKey.length);

        // With the keystore, the derived key is replaced by the first 32 bytes of its HMAC under
        // the keystore key, so the file key also depends on that keystore entry.
        if (useKeystore) {
            byte[] macResult = new byte[32]; // 256
            isLocked = macWithKeystore(decryptionKey, hasPackageSpecificAlias, macResult);
            System.arraycopy(macResult, 0, decryptionKey, 0, macResult.length);
        }
        return isLocked;
    }

    private boolean deriveKey(String password, int blindingFactor, byte[] dynamicDerivationMaterial, boolean useKeystore, byte[] decryptionKey) throws Exception {
        return deriveKeyMaterial(password, blindingFactor, dynamicDerivationMaterial, useKeystore, false, decryptionKey);
    }

    private boolean deriveKeyFromParts(String password, int blindingFactor, byte[] part1, byte[] part2, byte[] part3, byte[] part4, byte[] decryptionKey) throws Exception {
        // Concatenates the four parts into 64 bytes of derivation material. The fixed offsets
        // assume each part is 16 bytes.
        byte[] keyMaterial = new byte[part1.length + part2.length + part3.length + part4.length];
        System.arraycopy(part1, 0, keyMaterial, 0, part1.length);
        System.arraycopy(part2, 0, keyMaterial, 16, part2.length);
        System.arraycopy(part3, 0, keyMaterial, 32, part3.length);
        System.arraycopy(part4, 0, keyMaterial, 48, part4.length);

        return deriveKey(password, blindingFactor, keyMaterial, false, decryptionKey);
    }

    private static boolean hasStoreFile(String name, Context context) throws Exception {
        // Matches by name only; unlike storeFileExists, it does not check the file's size.
        String[] fileNames = context.fileList();
        for (String fileName : fileNames) {
            if (fileName.equals(SecureStore.fileNameFor(name))) {
                return true;
            }
        }

        return false;
    }

    private boolean keystoreHasAlias(boolean usePackageNameAsAlias) throws BindingException {
        // Any keystore error counts as the alias being absent, so callers derive without the
        // keystore.
        String useAlias = usePackageNameAsAlias ? SecureStore.packageName : keystoreAlias();

        try {
            KeyStore keyStore = KeyStore.getInstance(SecureStore.keyStoreProvider);
            keyStore.load(null);

            return keyStore.containsAlias(useAlias);
        } catch (Exception e) {
            return false;
        }
    }

    @TargetApi(23)
    private boolean macWithKeystore(byte[] key, boolean usePackageNameAsAlias, byte[] output) throws BindingException {
        String provider;
        SecretKey secret;
        try {
            provider = SecureStore.keyStoreProvider;
            KeyStore keyStore = KeyStore.getInstance(provider);
            keyStore.load(null);

            // A missing alias returns false without writing to output.
            String useAlias = usePackageNameAsAlias ? SecureStore.packageName : keystoreAlias();

            if (!keyStore.containsAlias(useAlias)) {
                return false;
            }

            // An UnrecoverableKeyException from getKey maps to -4317; other failures map to -4300.
            secret = (SecretKey)keyStore.getKey(useAlias, null);

            Mac mac = Mac.getInstance(SecureStore.macAlgorithm);
            mac.init(secret);

            byte[] result = mac.doFinal(key);

            // Copies output.length bytes of the result into the caller's buffer.
            System.arraycopy(result, 0, output, 0, output.length);
        } catch(UnrecoverableKeyException e) {
            throw new BindingException(-4317);
        } catch (Exception e) {
            throw new BindingException(-4300, e);
        }

        // Locked only when the key info of the keystore key cannot be read
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(secret.getAlgorithm(), provider);
            KeyInfo keyInfo = (KeyInfo) factory.getKeySpec(secret, KeyInfo.class);

            // The hardware answer itself is ignored; only whether the query throws matters. A
            // throw is reported as locked, and the callers respond by deleting the keystore key
            // and deriving again.
            keyInfo.isInsideSecureHardware();
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    private static byte[] randomBytes(int length) throws BindingException {
        // Returns the data of the CryptoResult for the requested length and throws on a nonzero
        // code. Callers ask for 16 bytes for IVs and 32 for the session key.
        CryptoResult result = CryptoUtils.resultForCode(length);
        if (result.getCode() != 0) {
            SecureStore.throwError(result.getCode());
        }

        return result.getData();
    }

    private byte[] encryptEntry(StoredEntry entry) throws BindingException {
        // Reverses sealEntry: it decrypts the entry with the session key and mode byte 4 and
        // returns the plain value, which the getters return and serializeEntries writes.
        CryptoResult nResult = CryptoUtils.decrypt((byte) 3, (byte) 4, this.sessionKey, entry.iv, entry.ciphertext);

        if (nResult.getCode() == 0) {
            return nResult.getData();
        }

        SecureStore.throwError(nResult.getCode());
        return null;
    }

    private static byte[] decryptWithEncodedKey(byte[] keyPart, String part2Hex) throws BindingException {
        // Combines the 16-byte static part with the bytes of the hex constant through hashPair and
        // returns the result. The caller owns it and wipes it.
        CryptoResult result = CryptoUtils.hashPair(keyPart, CryptoUtils.hexStringToBytes(part2Hex));
        if (result.getCode() != 0) {
            SecureStore.throwError(result.getCode());
        }

        return result.getData();
    }

    private StoredEntry sealEntry(byte[] plain) throws BindingException {
        // Each seal draws a fresh 16-byte IV, so sealing the same value twice gives different
        // ciphertexts.
        byte[] iv = SecureStore.randomBytes(16);
        CryptoResult result = CryptoUtils.encrypt((byte) 3, (byte) 4, this.sessionKey, iv, plain);

        if (result.getCode() != 0) {
            SecureStore.throwError(result.getCode());
            return null;
        }

        return new StoredEntry(iv, result.getData());
    }

    private String sealWithMac(byte[] sealingKey, byte[] header) throws Exception {
        // The MAC key is the digest of the full static MAC key followed by the second argument,
        // and decryptData then MACs the first argument with that digest. saveToFile and loadStore
        // pass the envelope bytes first and the derived file key second, so the MAC depends on the
        // password.
        byte[] fullMacKey = SecureStore.decryptWithEncodedKey(SecureStore.macKey, "8FEA624303F97DBC03ACF3C9680C9BE93B36954226569A2FDEA2381C30E904444E03723CAE2A6AC034B40891CDF204AF306F374526A4766629D127AA7D4F9A7A");

        byte[] mac = null;
        byte[] tempData = null;

        try {
            // Step 1: Combine Mac key and Header
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(fullMacKey);
            bos.write(header);

            tempData = bos.toByteArray();

            // Step 2: Create body MAC
            CryptoResult macResult = CryptoUtils.digestOf((byte) 3, tempData);
            if (macResult.getCode() != 0) {
                SecureStore.throwError(macResult.getCode());
            }

            mac = macResult.getData();

            return decryptData(sealingKey, mac);
        } finally {
            // Dispose temporary key (security)
            CryptoUtils.wipe(fullMacKey);
            CryptoUtils.wipe(mac);
            CryptoUtils.wipe(tempData);
        }
    }

    private static void requirePositive(int blindingFactor) throws BindingException {
        // Zero and negative values give -4307. The value is later handed to derivePbkdf2.
        if (!(blindingFactor > 0)) {
            throw new BindingException(-4307);
        }
    }

    private static void validateKey(String key) throws BindingException {
        // Null gives -4308, a length of 0 or over 100 gives -4309, and a failed isEmptyOrDigits
        // check gives -4310.
        if ((key == null)) {
            throw new BindingException(-4308);
        }

        if (key.length() > 100 || key.length() == 0) {
            throw new BindingException(-4309);
        }

        if (!CryptoUtils.isEmptyOrDigits(key)) {
            throw new BindingException(-4310);
        }
    }

    private static boolean storeFileExists(String name, Context context) throws Exception {
        String[] fileNames = context.fileList();

        for (String fileName : fileNames) {
            if (fileName.equals(SecureStore.fileNameFor(name))) {
                // A listed file must also hold at least as many bytes as the legacy tag has
                // characters. A truncated or empty file is then treated as absent, and the store
                // starts empty instead of failing in loadStore.
                File file = new File(context.getFilesDir().getAbsolutePath() + "/" + SecureStore.fileNameFor(name));
                if (file.exists() && file.length() >= SecureStore.formatTagLegacy.length()) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean checkKeystoreReady(boolean usePackageNameAsAlias) throws BindingException {
        // Short-circuits, so no keystore call is made below API 23.
        return SecureStore.supportsKeystoreAuth && keystoreHasAlias(usePackageNameAsAlias);
    }

    private byte[] serializeEntries() throws BindingException {
        // Writes each entry as key, field separator, value, field separator, type, with the entry
        // separator between entries and none before the first. String values are written raw with
        // type "0"; binary values are written as hex text with type "1". HashMap iteration makes
        // the entry order vary.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            boolean firstSet = true;
            for (Map.Entry<String, StoredEntry> item : stringEntries.entrySet()) {
                String key = item.getKey();
                byte[] data = encryptEntry(item.getValue());

                if (!firstSet) {
                    bos.write(SecureStore.entrySeparator.getBytes());
                } else {
                    firstSet = false;
                }

                bos.write(key.getBytes());
                bos.write(SecureStore.fieldSeparator.getBytes());
                bos.write(data);
                bos.write(SecureStore.fieldSeparator.getBytes());
                bos.write("0".getBytes());
            }

            for (Map.Entry<String, StoredEntry> item : binaryEntries.entrySet()) {
                String key = item.getKey();
                byte[] data = encryptEntry(item.getValue());

                if (!firstSet) {
                    bos.write(SecureStore.entrySeparator.getBytes());
                } else {
                    firstSet = false;
                }

                bos.write(key.getBytes());
                bos.write(SecureStore.fieldSeparator.getBytes());
                bos.write(CryptoUtils.toHex(data).getBytes());
                bos.write(SecureStore.fieldSeparator.getBytes());
                bos.write("1".getBytes());
            }

            byte[] nativeBuffer = bos.toByteArray();

            bos.flush();
            return nativeBuffer;
        } catch (IOException e) {
            throw new BindingException(-4300);
        }
    }

    private String readStoreFile(String name, Context context) throws BindingException, Exception {
        // Reads in 1024-byte chunks. An open or read failure becomes -4305, and the bytes are
        // decoded with the platform default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream fis = null;
        byte[] dataBuffer = new byte[1024];
        int line;

        try {
            try {
                fis = context.openFileInput(SecureStore.fileNameFor(name));
                while ((line = fis.read(dataBuffer)) != -1) {
                    baos.write(dataBuffer, 0, line);
                }
            } catch (Exception e) {
                throw new BindingException(-4305, e);
            }

            return new String(baos.toByteArray());
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Empties memory only; the file keeps its entries until initializeStore writes again.
     */
    public void clear() throws BindingException {
        try {
            stringEntries.clear();
            binaryEntries.clear();
        } catch (Exception e) {
            throw new BindingException(-4300, e);
        }
    }

    public boolean containsKey(String key) throws BindingException {
        try {
            SecureStore.validateKey(key);
            return stringEntries.containsKey(key) || binaryEntries.containsKey(key);
        } catch (BindingException b) {
            throw b;
        } catch (Exception e) {
            throw new BindingException(-4300, e);
        }
    }

    public byte[] getBinary(String key) throws BindingException {
        try {
            SecureStore.validateKey(key);
            // A key held as a string gives -4315 rather than -4311.
            if (stringEntries.containsKey(key)) {
                throw new BindingException(-4315);
            }
            if (!binaryEntries.containsKey(key)) {
                throw new BindingException(-4311);
            }
            StoredEntry entry = binaryEntries.get(key);
            return encryptEntry(entry);
        } catch (BindingException b) {
            throw b;
        } catch (Exception e) {
            throw new BindingException(-4300, e);
        }
    }

    public String getString(String key) throws BindingException {
        try {
            SecureStore.validateKey(key);
            if (binaryEntries.containsKey(key)) {
                throw new BindingException(-4315);
            }
            if (!stringEntries.containsKey(key)) {
                throw new BindingException(-4311);
            }
            StoredEntry entry = stringEntries.get(key);
            // The bytes are turned back into a String with the default charset, matching
            // value.getBytes() in putString.
            return new String(encryptEntry(entry));
        } catch (BindingException b) {
            throw b;
        } catch (Exception e) {
            throw new BindingException(-4300, e);
        }
    }

    public void putBinary(String key, byte[] value) throws BindingException {
        try {
            SecureStore.validateKey(key);
            SecureStore.requireBytes(value);
            // Dropping the key from the other map keeps each key in one map only.
            if (stringEntries.containsKey(key)) {
                stringEntries.remove(key);
            }
            StoredEntry entry = sealEntry(value);
            binaryEntries.put(key, entry);
        } catch (BindingException b) {
            throw b;
        } catch (Exception e) {
            throw new BindingException(-4300, e);
        }
    }

    public void putString(String key, String value) throws BindingException {
        try {
            SecureStore.validateKey(key);
            SecureStore.checkValue(value);
            if (binaryEntries.containsKey(key)) {
                binaryEntries.remove(key);
            }
            StoredEntry entry = sealEntry(value.getBytes());
            stringEntries.put(key, entry);
        } catch (BindingException b) {
            throw b;
        } catch (Exception e) {
            throw new BindingException(-4300, e);
        }
    }

    public void remove(String key) throws BindingException {
        try {
            SecureStore.validateKey(key);
            // A key missing from both maps gives -4311. Removal affects memory only.
            if (stringEntries.containsKey(key)) {
                stringEntries.remove(key);
            } else if (binaryEntries.containsKey(key)) {
                binaryEntries.remove(key);
            } else {
                throw new BindingException(-4311);
            }
        } catch (BindingException b) {
            throw b;
        } catch (Exception e) {
            throw new BindingException(-4300, e);
        }
    }

    public void initializeStore(String password, int blindingFactor, Context context) throws BindingException {
        // Persists the current entries. It ensures a keystore key exists when hardware support is
        // detected, derives the file key from the password and the wrapKey material, then saves.
        // Both key buffers are wiped in finally on every path.
        byte[] decryptionKey = null;
        byte[] derivationKey = null;
        try {
            SecureStore.requireContext(context);
            SecureStore.requirePositive(blindingFactor);

            // A keystore key is created only when the probe reports secure hardware and the
            // per-store alias is missing.
            if (isHardwareKeystoreSupported() && !hasKeystoreKey()) {
                createKeystoreKey();
            }

            derivationKey = SecureStore.decryptWithEncodedKey(SecureStore.wrapKey, "D60847D9882AF9C526DD62895C7CB230845B73C0B25821EE472ADEC263F78DFDCA2A0F43CFAE941FC56F986ED000FD619A3F3D485FC1B9354F83FA600051D985");
            decryptionKey = new byte[32];
            try {
                // A true result means the keystore key's info could not be read. The key is then
                // replaced and the file key derived again with the new one.
                if (deriveKey(password, blindingFactor, derivationKey, isKeystoreReady(), decryptionKey)) {
                    deleteKeystoreKey();

                    createKeystoreKey();

                    deriveKey(password, blindingFactor, derivationKey, isKeystoreReady(), decryptionKey);
                }
            } catch (Exception e) {
                // Any failure in derivation drops the keystore key and falls back to a
                // password-only key, so the file is still written. loadStore matches this, because
                // it then finds no alias and also derives without the keystore.
                deleteKeystoreKey();

                deriveKey(password, blindingFactor, derivationKey, false, decryptionKey);
            }

            // saveToFile uses decryptionKey both to encrypt and, hashed with macKey, for the MAC.
            saveToFile(decryptionKey, context);
        } catch (BindingException e) {
            throw e;
        } catch (Exception e) {
            throw new BindingException(-4300, e);
        } finally {
            CryptoUtils.wipe(decryptionKey);
            CryptoUtils.wipe(derivationKey);
        }
    }
}
