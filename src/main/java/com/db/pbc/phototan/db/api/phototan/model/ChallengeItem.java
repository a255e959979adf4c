/*
 * Read-only challenge list entry pairing a serial number with its challenge string.
 */
package com.db.pbc.phototan.db.api.phototan.model;

public class ChallengeItem {
	private String serialNumber;
	private String challenge;

	public String getChallenge() {
		return challenge;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
