/*
 * Pairs one serial number with its challenge and the computed response, set once in the
 * constructor.
 */
package com.db.pbc.phototan.db.api.phototan.model;

public class SerialChallengeResponse {

	private String serialNumber;
	private String challenge;
	private String response;

	public SerialChallengeResponse(String serialNumber, String challenge, String response) {

		this.serialNumber = serialNumber;
		this.challenge = challenge;
		this.response = response;
	}
}
