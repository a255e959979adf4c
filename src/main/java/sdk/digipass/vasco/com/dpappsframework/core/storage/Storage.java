/*
 * Wraps a SecureStore for reading and writing strings and byte arrays by id, locked with a device
 * fingerprint derived from a salt. The constructor reads a companion version file to choose how
 * that fingerprint is made, opens the store and then enables the object. Every read, write or
 * remove goes through ensureEnabled first. A committed change makes commitChanges re-initialise
 * the store with the current fingerprint and record version 1. Store error codes are converted to
 * framework codes in one place.
 */
package sdk.digipass.vasco.com.dpappsframework.core.storage;

import android.content.Context;

import app.securestore.BindingException;
import app.securestore.SecureStore;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.deviceuid.DeviceFingerprintGenerator;

public class Storage {
    private static final int STORAGE_VERSION_0 = 0;
    private static final int STORAGE_VERSION_1 = 1;
    private static final String STORAGE_VERSION_SUFFIX = "_version";

    private String deviceFingerprint;

    /**
     * Passed to both SecureStore.open and initializeStore; the constructor replaces this default
     * with its argument.
     */
    private int iterationCount = 10000;
    private String salt = null;
    private String storageID = null;
    private SecureStore secureStorage = null;
    /**
     * Stays false for an object built with the no-argument constructor, so every method that calls
     * ensureEnabled throws -24316 on it.
     */
    private boolean storageEnabled = false;

    public Storage() {}

    /**
     * If opening fails, the exception leaves the constructor before storageEnabled is set, so the
     * caller never gets an object.
     */
    public Storage(int iterationCount, String salt, String storageID) throws DPAPPSFrameworkException {
        this.iterationCount = iterationCount;
        this.salt = salt;
        this.storageID = storageID;

        this.secureStorage = openStorage(toStorageId(storageID), iterationCount);
        this.storageEnabled = true;
    }

    private void ensureEnabled() throws DPAPPSFrameworkException {
        if (!this.storageEnabled) {
            throw new DPAPPSFrameworkException(-24316);
        }
    }

    /**
     * Example: a legacy VDS_ file with no version file reads as 0 and opens with the legacy
     * fingerprint. Any number other than 0 or 1 in the version file ends in -24305.
     */
    private SecureStore openStorage(String storageID, int iterationCount) throws DPAPPSFrameworkException {
        final int storageVersion = readStorageVersion(storageID);

        switch(storageVersion) {
            case STORAGE_VERSION_0:
                return openStorageV0(storageID, iterationCount);
            case STORAGE_VERSION_1:
                return openStorageV1(storageID, iterationCount);
            default:
                throw new DPAPPSFrameworkException(-24305, new Throwable("Invalid storage version"));
        }
    }

    /**
     * Keeps the legacy fingerprint in deviceFingerprint, so getDeviceFingerprint reports it until
     * the first commitChanges replaces it.
     */
    private SecureStore openStorageV0(String storageID, int iterationCount) throws DPAPPSFrameworkException {
        this.deviceFingerprint = DeviceFingerprintGenerator.generateLegacyFingerprint(this.salt);

        try {
            return SecureStore.open(storageID, this.deviceFingerprint, iterationCount, DPApplicationContext.getInstance().getContext());
        } catch (BindingException e) {
            rethrowAsFrameworkException(e);
        }

        // rethrowAsFrameworkException throws on every path, so this return is never reached; Java
        // still requires one here.
        return null;
    }

    private SecureStore openStorageV1(String storageID, int iterationCount) throws DPAPPSFrameworkException {
        this.deviceFingerprint = DeviceFingerprintGenerator.generateFingerprint(this.salt);

        try {
            return SecureStore.open(storageID, this.deviceFingerprint, iterationCount, DPApplicationContext.getInstance().getContext());
        } catch (BindingException e) {
            rethrowAsFrameworkException(e);
        }

        return null;
    }

    /**
     * Static, so a store can be deleted by id without being opened and without its salt.
     */
    public static void deleteStorage(String storageID) throws DPAPPSFrameworkException {
        try {
            SecureStore.deleteStore(toStorageId(storageID), DPApplicationContext.getInstance().getContext());
        } catch (BindingException e) {
            rethrowAsFrameworkException(e);
        }
    }

    /**
     * Returns its argument unchanged; ids pass through it before reaching the store or the version
     * file.
     */
    private static String toStorageId(String storageID) {
        return storageID;
    }

    /**
     * Looks only at files in the app's private files directory. No version file but a VDS_ file
     * gives 0; no version file at all gives 1. Otherwise the file's text is parsed, so a file
     * holding "1" gives 1.
     */
    private int readStorageVersion(String storageID) throws DPAPPSFrameworkException {
        final boolean legacyStorageExists = DPApplicationContext.getInstance().getContext().getFileStreamPath("VDS_" + storageID).isFile();
        final boolean versionFileExists = DPApplicationContext.getInstance().getContext().getFileStreamPath(storageID + STORAGE_VERSION_SUFFIX).isFile();

        if (!versionFileExists && legacyStorageExists) {
            return STORAGE_VERSION_0;
        } else if (!versionFileExists) {
            return STORAGE_VERSION_1;
        }

        FileInputStream sdcarIS = null;

        try {
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

            // Reads in 1024-byte chunks until read returns -1, so the whole file is collected
            // whatever its length.
            byte[] data = new byte[1024];
            int count;

            sdcarIS = DPApplicationContext.getInstance().getContext().openFileInput(storageID + STORAGE_VERSION_SUFFIX);

            while ((count = sdcarIS.read(data)) != -1) {
                dataStream.write(data, 0, count);
            }

            // A read failure or text that is not a plain integer, such as "1 " with a trailing
            // space, is wrapped as -24305.
            return Integer.parseInt(new String(dataStream.toByteArray()));
        } catch (Exception e) {
            throw new DPAPPSFrameworkException(-24305, e);
        } finally {
            if (sdcarIS != null) {
                try { sdcarIS.close(); } catch (IOException ignore) {}
            }
        }
    }

    /**
     * Most store codes become framework codes by subtracting 20000, for example -4315 becomes
     * -24315. Some are merged: -4314 becomes -24312, -4310 and -4309 become -24308, and -4303 and
     * -4302 become -24301. Any unlisted code becomes -24300. The method always throws.
     */
    private static void rethrowAsFrameworkException(BindingException e) throws DPAPPSFrameworkException {
        switch(e.getErrorCode()) {
            case -4315:                                            throw new DPAPPSFrameworkException(-24315, e);
            case -4314:
            case -4312:                                            throw new DPAPPSFrameworkException(-24312, e);
            case -4311:                                            throw new DPAPPSFrameworkException(-24311, e);
            case -4310:
            case -4309:
            case -4308:                                            throw new DPAPPSFrameworkException(-24308, e);
            case -4307:                                            throw new DPAPPSFrameworkException(-24307, e);
            case -4306:                                            throw new DPAPPSFrameworkException(-24306, e);
            case -4305:                                            throw new DPAPPSFrameworkException(-24305, e);
            case -4304:                                            throw new DPAPPSFrameworkException(-24304, e);
            case -4303:
            case -4302:
            case -4301:                                            throw new DPAPPSFrameworkException(-24301, e);
            case -4300:                                            throw new DPAPPSFrameworkException(-24300, e);
            default:                                               throw new DPAPPSFrameworkException(-24300, e);
        }
    }

    /**
     * Writes the version as decimal text; for example, 1 becomes the single byte "1", which
     * readStorageVersion parses back.
     */
    private void writeStorageVersion(String storageID, int version) throws DPAPPSFrameworkException {
        FileOutputStream os = null;

        try {
            os = DPApplicationContext.getInstance().getContext().openFileOutput(storageID + STORAGE_VERSION_SUFFIX, Context.MODE_PRIVATE);
            os.write(String.valueOf(version).getBytes());
        } catch (Exception e) {
            throw new DPAPPSFrameworkException(-24305, e);
        } finally {
            // flush and getFD().sync() push the bytes to the device before close. Errors raised
            // here are ignored.
            if (os != null) {
                try {
                    os.flush();
                    os.getFD().sync();
                    os.close();
                } catch (IOException ignore) {/* ignored */}
            }
        }
    }

    /**
     * Only checks that the id is present: the value is fetched and dropped. Any exception, not
     * only a missing id, counts as absent. It throws only when the storage is disabled.
     */
    public boolean tryGetBytes(String id) throws DPAPPSFrameworkException {
        ensureEnabled();
        try {
            secureStorage.getBinary(id);
            return true;
        } catch (Exception e) {
            /* That id doesn't exist in the storage */
            return false;
        }
    }

    public boolean tryGetString(String id) throws DPAPPSFrameworkException {
        ensureEnabled();
        try {
            secureStorage.getString(id);
            return true;
        } catch (Exception e) {
            /* That id doesn't exist in the storage */
            return false;
        }
    }

    public void destroy() throws DPAPPSFrameworkException {
        deleteStorage(toStorageId(this.storageID));
        ensureEnabled();
    }

    /**
     * Unlike tryGetBytes, a missing or unreadable id surfaces as a mapped DPAPPSFrameworkException
     * instead of false.
     */
    public byte[] getBytes2(String id) throws DPAPPSFrameworkException {
        ensureEnabled();
        try {
            return secureStorage.getBinary(id);
        } catch (BindingException e) {
            rethrowAsFrameworkException(e);
        }

        return null;
    }

    public String getDeviceFingerprint() {
        return this.deviceFingerprint;
    }

    public String getString(String id) throws DPAPPSFrameworkException {
        ensureEnabled();
        try {
            return secureStorage.getString(id);
        } catch (BindingException e) {
            rethrowAsFrameworkException(e);
        }

        return null;
    }

    public void storeBytes(String id, byte[] data) throws DPAPPSFrameworkException {
        storeBytesWithCommit(id, data, true);
    }

    /**
     * With commit false the change is made only in the open store and waits for a later
     * commitChanges, so several writes can share one commit.
     */
    public void storeBytesWithCommit(String id, byte[] data, boolean commit) throws DPAPPSFrameworkException {
        ensureEnabled();
        try {
            secureStorage.putBinary(id, data);
        } catch (BindingException e) {
            rethrowAsFrameworkException(e);
        }

        if (commit) {
            commitChanges();
        }
    }

    public void storeString(String id, String data) throws DPAPPSFrameworkException {
        ensureEnabled();
        storeStringWithCommit(id, data, true);
    }

    public void storeStringWithCommit(String id, String data, boolean commit) throws DPAPPSFrameworkException {
        ensureEnabled();
        try {
            secureStorage.putString(id, data);
        } catch (BindingException e) {
            rethrowAsFrameworkException(e);
        }

        if (commit) {
            commitChanges();
        }
    }

    public void removeValue(String id) throws DPAPPSFrameworkException {
        removeValueWithCommit(id, true);
    }

    /**
     * Follows the same commit rule as storeBytesWithCommit: with commit false the removal waits
     * for a later commitChanges.
     */
    public void removeValueWithCommit(String id, boolean commit) throws DPAPPSFrameworkException {
        ensureEnabled();
        try {
            this.secureStorage.remove(id);
        } catch (BindingException e) {
            rethrowAsFrameworkException(e);
        }

        if (commit) {
            commitChanges();
        }
    }

    /**
     * Each call regenerates the fingerprint from the salt with generateFingerprint. It then
     * initialises the store with that fingerprint and the kept iteration count, so a store opened
     * with the legacy fingerprint uses the current one from here on.
     */
    public void commitChanges() throws DPAPPSFrameworkException {
        ensureEnabled();
        this.deviceFingerprint = DeviceFingerprintGenerator.generateFingerprint(this.salt);

        try {
            this.secureStorage.initializeStore(this.deviceFingerprint, this.iterationCount, DPApplicationContext.getInstance().getContext());
        } catch (BindingException e) {
            rethrowAsFrameworkException(e);
        }

        // The version file is rewritten to 1 on every commit, once the store is keyed with the
        // current fingerprint, so a version 0 store becomes version 1 on its first commit.
        writeStorageVersion(toStorageId(this.storageID), STORAGE_VERSION_1);
    }
}
