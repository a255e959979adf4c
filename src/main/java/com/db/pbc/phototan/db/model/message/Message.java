/*
 * Server message with code, description and severity; only the code has a getter.
 */
package com.db.pbc.phototan.db.model.message;

public class Message {
	private String code;
	private String description;
	private String severity;

	public String getCode() {
		return code;
	}
}
