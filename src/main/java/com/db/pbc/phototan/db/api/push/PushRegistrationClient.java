/*
 * Registers the device's serials for push notifications and requests token deletion for given
 * serials. Both methods turn serial/sequence pairs into request entries and collect them into one
 * list. They then attach a device code derived from the application context and post a single
 * request, reporting only completion or error.
 */
package com.db.pbc.phototan.db.api.push;

import android.content.Context;

import com.db.pbc.phototan.db.Application;
import com.db.pbc.phototan.db.device.SerialSequence;
import com.db.pbc.phototan.db.factory.challenge.ChallengeServiceFactory;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import com.db.pbc.phototan.db.network.ApiClient;
import com.db.pbc.phototan.db.api.push.model.DeviceSerialsRequest;
import com.db.pbc.phototan.db.api.push.model.NotificationSerial;
import com.db.pbc.phototan.db.api.push.model.RegisterSerialsRequest;
import com.db.pbc.phototan.db.api.push.model.SerialEntry;
import com.db.pbc.phototan.db.utils.KeyHelper;

import auth.token.TokenException;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class PushRegistrationClient implements ChallengeServiceFactory.ChallengeService {
	private final PushApi apiService;

	public PushRegistrationClient(Context context, String endpoint) {
		apiService = new ApiClient(context, endpoint).create(PushApi.class);
	}

	@Override
	public Completable requestChallenge(final String notificationIdentifier) {
		// getSerialsList runs as soon as requestChallenge is called, on the caller's thread;
		// subscribeOn moves only the iteration, mapping and network call to the io scheduler. An
		// empty summary list still sends one request with an empty list.
		return Observable.fromIterable(getSerialsList())
				.subscribeOn(Schedulers.io())
				.map(serialSequence -> new NotificationSerial(serialSequence.getSerialNumber(), serialSequence.getSequenceNumber(), notificationIdentifier))
				.toList()
				.map(this::buildRegisterRequest)
				.flatMap(apiService::registerPhotoTan)
				.ignoreElement();
	}

	@Override
	public Completable verifyChallenges(List<SerialSequence> serialSequences) {
		// Same pipeline, but entries carry no notification identifier and go to the deletion call;
		// the body is discarded, so only transport or HTTP failures, or a failing device code, end
		// in error.
		return Observable.fromIterable(serialSequences)
				.subscribeOn(Schedulers.io())
				.map(serialSequence -> new SerialEntry(serialSequence.getSerialNumber(),
						serialSequence.getSequenceNumber()))
				.toList()
				.map(this::buildDeletionRequest)
				.flatMap(apiService::deleteToken)
				.ignoreElement();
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
	 * A TokenException thrown here inside the map step reaches the subscriber as an error of the
	 * Completable.
	 */
	private String getDeviceCode() throws TokenException {
		return KeyHelper.deriveKey(Application.getInstance().getContext());
	}
}
