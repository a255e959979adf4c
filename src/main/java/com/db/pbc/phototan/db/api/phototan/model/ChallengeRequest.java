/*
 * Body for the challenge call, filled once through the constructor and with no getters.
 */
package com.db.pbc.phototan.db.api.phototan.model;

import java.util.List;

public class ChallengeRequest {

	/**
	 * The list is stored as passed, not copied, so later changes by the caller show in the
	 * request.
	 */
	private final List<String> serials;
	private final String deviceModel;
	private final String platform;
	private final String osVersion;
	private final String applicationVersion;
	private final String applicationName;

	public ChallengeRequest(List<String> serials, String deviceModel, String platform, String osVersion, String applicationVersion, String applicationName) {
		this.serials = serials;
		this.deviceModel = deviceModel;
		this.platform = platform;
		this.osVersion = osVersion;
		this.applicationVersion = applicationVersion;
		this.applicationName = applicationName;
	}
}
