/*
 * Body for the token deletion call: serial entries plus the device code, set once in the
 * constructor.
 */
package com.db.pbc.phototan.db.api.push.model;

import java.util.List;

public class DeviceSerialsRequest {

	private final List<SerialEntry> serials;
	private final String deviceCode;

	public DeviceSerialsRequest(List<SerialEntry> serials, String deviceCode) {

		this.serials = serials;
		this.deviceCode = deviceCode;
	}

}
