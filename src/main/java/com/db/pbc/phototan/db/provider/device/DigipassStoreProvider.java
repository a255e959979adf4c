/*
 * Factory for the write side of the device store, keyed by serial. It can set a counter and the
 * remaining failed attempts, add or remove a device, or clear everything.
 */
package com.db.pbc.phototan.db.provider.device;

import com.db.pbc.phototan.db.activation2.DigipassRemover;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

public class DigipassStoreProvider {

    /**
     * Every method can throw the SDK framework exception, so callers must handle it on each write.
     */
    public interface DigipassStore {
        void setCounter(String serial, int counter) throws DPAPPSFrameworkException;
        void setFailedAttempts(String serial, int remaining) throws DPAPPSFrameworkException;
        void addDevice(String serial) throws DPAPPSFrameworkException;
        void removeDevice(String serial) throws DPAPPSFrameworkException;
        void clear() throws DPAPPSFrameworkException;
    }

    public static DigipassStore create() {
        return new DigipassRemover();
    }
}
