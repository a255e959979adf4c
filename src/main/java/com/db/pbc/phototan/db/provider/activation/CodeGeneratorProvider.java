/*
 * Factory for a code generator that turns a code and a PIN into a string; generation can throw the
 * SDK framework exception.
 */
package com.db.pbc.phototan.db.provider.activation;

import com.db.pbc.phototan.db.activation.ActivationSignatureProvider;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

public class CodeGeneratorProvider {

    public interface CodeGenerator {
        String generate(String code, String pin) throws DPAPPSFrameworkException;
    }

    /**
     * Creates a fresh instance on every call.
     */
    public static CodeGenerator create() {
        return new ActivationSignatureProvider();
    }
}
