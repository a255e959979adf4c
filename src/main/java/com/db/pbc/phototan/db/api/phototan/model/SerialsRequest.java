/*
 * Body for the token call, wrapping the serial challenge responses as passed.
 */
package com.db.pbc.phototan.db.api.phototan.model;

import java.util.List;

public class SerialsRequest {
	private List<SerialChallengeResponse> serials;

	public SerialsRequest(List<SerialChallengeResponse> serials) {
		this.serials = serials;
	}
}
