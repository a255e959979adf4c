package com.db.pbc.phototan.db.model.token;

import d.b.b.x.c_2;

/**
 * Token response; the annotations map the fields to snake_case JSON keys.
 */
public class TokenResponse {
	@c_2("access_token")
    private String accessToken;
	@c_2("token_type")
    private String tokenType;
	@c_2("expires_in")
    private long expiresIn;

	public String getAccessToken() {
		return accessToken;
	}
}
