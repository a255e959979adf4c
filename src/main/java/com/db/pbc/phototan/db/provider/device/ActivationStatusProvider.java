/*
 * Defines the activation status interface and its three-state enum, and creates an implementation
 * that has the same simple name but lives in another package.
 */
package com.db.pbc.phototan.db.provider.device;

public class ActivationStatusProvider {

    public interface ActivationStatus {
        boolean isActivated();
        ActivationState getState();
    }

    public enum ActivationState {
        NOT_ACTIVATED,
        ACTIVATED,
        MULTI_ACTIVATED
    }

    public static ActivationStatus create() {
        // Fully qualified because the implementation's simple name clashes with this class's own
        // name.
        return new com.db.pbc.phototan.db.activation2.ActivationStatusProvider();
    }
}
