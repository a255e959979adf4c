/*
 * Factory for a session object with open and close steps. Either step can throw the SDK framework
 * exception, so callers must handle both.
 */
package com.db.pbc.phototan.db.provider.activation;

import com.db.pbc.phototan.db.activation.ActivationLifecycleHandler;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

public class DigipassSessionProvider {

    public interface DigipassSession {
        void open() throws DPAPPSFrameworkException;
        void close() throws DPAPPSFrameworkException;
    }

    /**
     * Returns a new instance on every call.
     */
    public static DigipassSession create() {
        return new ActivationLifecycleHandler();
    }
}
