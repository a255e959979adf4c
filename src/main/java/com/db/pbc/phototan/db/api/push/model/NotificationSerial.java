/*
 * One registration entry: serial and sequence number tagged with a notification identifier, which
 * is the same for every entry of one request.
 */
package com.db.pbc.phototan.db.api.push.model;

public class NotificationSerial {

	private final String serialNumber;
	private final String sequenceNumber;
	private final String notificationIdentifier;

	public NotificationSerial(String serialNumber, String sequenceNumber, String notificationIdentifier) {

		this.serialNumber = serialNumber;
		this.sequenceNumber = sequenceNumber;
		this.notificationIdentifier = notificationIdentifier;
	}
}
