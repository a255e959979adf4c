/*
 * Activation reply with an activation TAN code, an image field and the registered device; the
 * image has no getter.
 */
package com.db.pbc.phototan.db.model.registration;

import com.db.pbc.phototan.db.network.enrollment.model.RegisteredDevice;

public class ActivationResponse {
	private String activationTanCode;
	private String activationTanImage;
	private RegisteredDevice device;

	public String getActivationTanCode() {
		return activationTanCode;
	}

	public RegisteredDevice getDevice() {
		return device;
	}
}
