/*
 * Body carrying one activation code, set once in the constructor.
 */
package com.db.pbc.phototan.db.model.activation;

public class ActivationRequest {
	private final String activationCode;

	public ActivationRequest(String activationCode) {
		this.activationCode = activationCode;
	}
}
