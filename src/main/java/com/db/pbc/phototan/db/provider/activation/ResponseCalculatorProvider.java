/*
 * Factory for a calculator that maps a challenge string to a response string.
 */
package com.db.pbc.phototan.db.provider.activation;

import com.db.pbc.phototan.db.activation.ActivationDataProvider;

public class ResponseCalculatorProvider {

    public interface ResponseCalculator {
        /**
         * Declares the broad Exception type, so callers must catch or declare Exception itself.
         */
        String calculate(String challenge) throws Exception;
    }

    public static ResponseCalculator create() {
        return new ActivationDataProvider();
    }
}
