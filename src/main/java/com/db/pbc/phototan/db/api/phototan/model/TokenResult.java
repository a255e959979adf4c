/*
 * Token reply holding a token and an expiration date; only the token has a getter.
 */
package com.db.pbc.phototan.db.api.phototan.model;

public class TokenResult {
	private String token;
	private String expirationDate;

	public String getToken() {
		return token;
	}
}
