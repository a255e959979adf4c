/*
 * Registered device record as received; only the device id has a getter, and the other fields are
 * held without accessors.
 */
package com.db.pbc.phototan.db.network.enrollment.model;

public class RegisteredDevice {
	private String alias;
	private String deviceId;
	private String vascoDeviceId;
	private String status;
	private String creationDate;
	private String latestModificationDate;
	private int sequenceNr;

	public String getDeviceId() {
		return deviceId;
	}
}
