/*
 * Registration body pairing a device alias with its registration code, set once in the
 * constructor.
 */
package com.db.pbc.phototan.db.model.registration;

public class DeviceRegistration {
	private String alias;
	private String registrationCode;

	public DeviceRegistration(String alias, String registrationCode) {
		this.alias = alias;
		this.registrationCode = registrationCode;
	}
}
