/*
 * Body for the push registration call: the notification entries and the device code, stored as
 * passed.
 */
package com.db.pbc.phototan.db.api.push.model;

import java.util.List;

public class RegisterSerialsRequest {
	private final List<NotificationSerial> serials;
	private final String deviceCode;

	public RegisterSerialsRequest(List<NotificationSerial> requestList, String deviceCode) {
		serials = requestList;
		this.deviceCode = deviceCode;
	}
}
