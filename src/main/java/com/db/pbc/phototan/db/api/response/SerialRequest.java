/*
 * Request body carrying a single serial number, set once in the constructor.
 */
package com.db.pbc.phototan.db.api.response;

public class SerialRequest {
	private String serialNumber;

	public SerialRequest(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
