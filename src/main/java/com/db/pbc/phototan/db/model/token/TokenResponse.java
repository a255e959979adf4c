/*
 * Gson-mapped token reply; SerializedName binds the snake_case JSON keys to these fields, and only
 * the access token is exposed.
 */
package com.db.pbc.phototan.db.model.token;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {
	@SerializedName("access_token")
    private String accessToken;
	@SerializedName("token_type")
    private String tokenType;
	@SerializedName("expires_in")
    private long expiresIn;

	public String getAccessToken() {
		return accessToken;
	}
}
