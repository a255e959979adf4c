package com.db.pbc.phototan.db.api.phototan;

import android.content.Context;

import com.db.pbc.phototan.db.domain.device.DeviceInfo;
import com.db.pbc.phototan.db.factory.account.AccountInfoFactory;
import com.db.pbc.phototan.db.provider.authorisation.AuthorisationClientFactory;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import com.db.pbc.phototan.db.network.ApiClient;
import com.db.pbc.phototan.db.api.phototan.model.ChallengeListResponse;
import com.db.pbc.phototan.db.api.phototan.model.ChallengeRequest;
import com.db.pbc.phototan.db.api.phototan.model.SerialsRequest;
import com.db.pbc.phototan.db.api.phototan.model.TokenResult;

import e.a.a.b.l;

import j.t;

import java.util.List;

/**
 * Authorisation client that builds its service from the given endpoint and fills challenge
 * requests from device and account data.
 */
public class PhotoTanApiClient implements AuthorisationClientFactory.AuthorisationClient {
	private final PhotoTanApi apiService;
	private final Context context;

	public PhotoTanApiClient(Context context, String endpoint) {
		this.context = context;
		ApiClient apiClient = new ApiClient(context, endpoint);
		apiService = apiClient.create(PhotoTanApi.class);
	}

	@Override
	public l<TokenResult> requestAuthorisation(SerialsRequest serials) {
		return apiService.requestPhotoTanToken(serials);
	}

	@Override
	public l<t<ChallengeListResponse>> fetchStatus() {
		return apiService.requestChallenge(buildChallengeRequest());
	}

	/**
	 * Serials and device info are read at call time, so each fetch reflects the serials stored at
	 * that moment.
	 */
	private ChallengeRequest buildChallengeRequest() {
		List<String> serials = DeviceRepositoryProvider.create().getSerials();
		DeviceInfo deviceInfo = AccountInfoFactory.create(context).getAccountInfo();
		// Platform and application name are fixed strings; the model, OS and app version come from
		// the device info.
		return new ChallengeRequest(serials,
				deviceInfo.getDeviceModel(),
				"ANDROID",
				deviceInfo.getDeviceOsVersion(),
				deviceInfo.getAppVersion(),
				"PHOTOTANDB");
	}
}
