/*
 * Challenge reply that inherits BaseResponse's common fields and error code and adds the
 * per-serial challenges.
 */
package com.db.pbc.phototan.db.api.phototan.model;

import com.db.pbc.phototan.db.api.response.BaseResponse;

import java.util.List;

public class ChallengeListResponse extends BaseResponse {
	private List<ChallengeItem> challenges;

	public List<ChallengeItem> getChallenges() {
		return challenges;
	}
}
