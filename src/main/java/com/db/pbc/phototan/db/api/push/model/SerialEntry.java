/*
 * Serial number with its sequence number, as sent in the token deletion request.
 */
package com.db.pbc.phototan.db.api.push.model;

public class SerialEntry {

	private final String serialNumber;
	private final String sequenceNumber;

	public SerialEntry(String serialNumber, String sequenceNumber) {
		this.serialNumber = serialNumber;
		this.sequenceNumber = sequenceNumber;
	}
}
