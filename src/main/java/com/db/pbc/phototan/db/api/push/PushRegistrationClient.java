package com.db.pbc.phototan.db.api.push;

import android.content.Context;

import com.db.pbc.phototan.db.Application;
import com.db.pbc.phototan.db.domain.device.SerialSequence;
import com.db.pbc.phototan.db.factory.challenge.ChallengeServiceFactory;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import com.db.pbc.phototan.db.network.ApiClient;
import com.db.pbc.phototan.db.api.push.model.DeviceSerialsRequest;
import com.db.pbc.phototan.db.api.push.model.NotificationSerial;
import com.db.pbc.phototan.db.api.push.model.RegisterSerialsRequest;
import com.db.pbc.phototan.db.api.push.model.SerialEntry;
import com.db.pbc.phototan.db.utils.KeyHelper;

import e.a.a.b.b_2;
import e.a.a.b.g_2;
import e.a.a.i.a_2;

import java.util.List;

/**
 * Registers and deletes push tokens for all stored serials, sending one batched request per call.
 */
public class PushRegistrationClient implements ChallengeServiceFactory.ChallengeService {
	private final PushApi apiService;

	public PushRegistrationClient(Context context, String endpoint) {
		apiService = new ApiClient(context, endpoint).create(PushApi.class);
	}

	/**
	 * Serials are collected into one list before the request is built, so the server receives all
	 * serials in a single call.
	 */
	@Override
	public b_2 requestChallenge(final String notificationIdentifier) {
		// Work runs on the scheduler chosen here; the device code is derived inside the chain, so
		// a failure there ends the stream with an error.
		return g_2.p(getSerialsList())
				.B(a_2.b())
				.s(serialSequence -> new NotificationSerial(serialSequence.getSerialNumber(), serialSequence.getSequenceNumber(), notificationIdentifier))
				.F()
				.o(this::buildRegisterRequest)
				.i(apiService::registerPhotoTan)
				.m();
	}

	/**
	 * Deletes push tokens only for the given serials; an empty list still sends a request with no
	 * serials.
	 */
	@Override
	public b_2 verifyChallenges(List<SerialSequence> serialSequences) {
		return g_2.p(serialSequences)
				.B(a_2.b())
				.s(serialSequence -> new SerialEntry(serialSequence.getSerialNumber(),
						serialSequence.getSequenceNumber()))
				.F()
				.o(this::buildDeletionRequest)
				.i(apiService::deleteToken)
				.m();
	}

	private List<SerialSequence> getSerialsList() {
		return DeviceRepositoryProvider.create().getDeviceSummaries();
	}

	private RegisterSerialsRequest buildRegisterRequest(List<NotificationSerial> serialsList) throws Throwable {
		return new RegisterSerialsRequest(serialsList, getDeviceCode());
	}

	private DeviceSerialsRequest buildDeletionRequest(List<SerialEntry> serialsList) throws Throwable {
		return new DeviceSerialsRequest(serialsList, getDeviceCode());
	}

	/**
	 * The device code is derived from the application context on every request, not cached.
	 */
	private String getDeviceCode() throws d.f.a.a.d.b.b_2 {
		return KeyHelper.deriveKey(Application.getInstance().getContext());
	}
}
