package com.db.pbc.phototan.db.network.activation;

import android.content.Context;

import com.db.pbc.phototan.db.error.login.LoginTechnicalErrorInfo;
import com.db.pbc.phototan.db.error.login.UnhandledLoginException;
import com.db.pbc.phototan.db.factory.account.AccountInfoFactory;
import com.db.pbc.phototan.db.factory.account.AccountInfoFactory.AccountInfoProvider;
import com.db.pbc.phototan.db.provider.activation.ServiceClientProvider.ServiceClient;
import com.db.pbc.phototan.db.network.ApiClient;
import com.db.pbc.phototan.db.device.DeviceInfo;
import com.db.pbc.phototan.db.model.activation.ActivationRequest;
import com.db.pbc.phototan.db.model.registration.ActivationResponse;
import com.db.pbc.phototan.db.model.registration.DeviceRegistration;
import com.db.pbc.phototan.db.model.token.TokenResponse;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;

import retrofit2.Response;

/**
 * Two-step activation: post gets a token and registers the device, then createRequest activates it
 * with the stored token and device id. The instance holds state between the two, so createRequest
 * must follow a successful post.
 */
public class ActivationManager implements ServiceClient {

    private static final String ALIAS_INVALID_CHARACTERS_REGEX = "[^a-zA-Z0-9 ]+";
    private static final String ALIAS_INVALID_CHARACTERS_REPLACEMENT = " ";
    private static final int ALIAS_MAX_LENGTH = 25;
    private static final String GRANT_TYPE_VALUE = "password";

    private static final String ACTIVATION_TOKEN_PREFIX = "Bearer ";

    private final ActivationApi activationApi;
    private final AccountInfoProvider deviceInfoRetriever;

    private String deviceId;
    private String activationToken;

    public ActivationManager(Context context, String baseUrl) {
        activationApi = new ApiClient(context, baseUrl, false).create(ActivationApi.class);
        deviceInfoRetriever = AccountInfoFactory.create(context);
    }

    /**
     * Characters other than letters, digits and spaces become one space per run, then the result
     * is cut to 25; for example "Pixel-7_Pro (X)" turns into "Pixel 7 Pro X ".
     */
    private String getDeviceModelName() {
        String modelName = deviceInfoRetriever.getAccountInfo().getDeviceModel();
        String validName = modelName.replaceAll(ALIAS_INVALID_CHARACTERS_REGEX,
                ALIAS_INVALID_CHARACTERS_REPLACEMENT);
        return validName.length() > ALIAS_MAX_LENGTH ? validName.substring(0, ALIAS_MAX_LENGTH)
                : validName;
    }

    private String storeDeviceId(ActivationResponse activationResponse) {
        deviceId = activationResponse.getDevice().getDeviceId();
        return activationResponse.getActivationTanCode();
    }

    private String storeActivationToken(TokenResponse tokenResponse) {
        // The stored value already carries the prefix, so it is passed straight into the
        // Authorization header.
        activationToken = ACTIVATION_TOKEN_PREFIX + tokenResponse.getAccessToken();
        return activationToken;
    }

    private SingleSource<Response<ActivationResponse>> registerDevice(String deviceName, String tokenResponse) {
        return postDeviceRequest(tokenResponse, deviceName);
    }

    /**
     * Any non-success status maps to the technical error; the body is not read.
     */
    private Completable checkActivationResult(Response<DeviceInfo> response) {
        if (!response.isSuccessful()) {
            return Completable.error(new LoginTechnicalErrorInfo());
        }
        return Completable.complete();
    }

    private Single<String> handleDeviceResponse(Response<ActivationResponse> activationDeviceResponse) {
        if (!activationDeviceResponse.isSuccessful()) {
            Exception e;
            // Only a 400 carries a message body worth mapping; every other failure is a generic
            // technical error.
            if(activationDeviceResponse.code() == 400){
                e = new ActivationErrorMapper().toException(activationDeviceResponse.errorBody());
            }
            else{
                e = new LoginTechnicalErrorInfo();
            }
            return Single.error(e);
        } else {
            return Single.fromCallable(activationDeviceResponse::body)
                    .map(this::storeDeviceId);
        }
    }

    private Single<String> handleTokenResponse(Response<TokenResponse> tokenResponse) {
        if (!tokenResponse.isSuccessful()) {
            Exception e;
            // 400 and 401 mean rejected credentials rather than a technical fault.
            if(tokenResponse.code() == 400 || tokenResponse.code() == 401) {
                e = new UnhandledLoginException();
            }
            else {
                e = new LoginTechnicalErrorInfo();
            }
            return Single.error(e);
        } else {
            return Single.fromCallable(tokenResponse::body)
                    .map(this::storeActivationToken);
        }
    }

    private Single<Response<ActivationResponse>> postDeviceRequest(String token, String deviceName) {
        DeviceRegistration deviceRegistration = new DeviceRegistration(getDeviceModelName(), deviceName);
        return activationApi.createDevice(token, deviceRegistration);
    }

    @Override
    public Single<String> post(String userName, String password, String deviceName) {
        // Each step runs only if the one before succeeded, and the device id is stored as a side
        // effect before the activation code is emitted.
        return activationApi.requestToken(userName, password, GRANT_TYPE_VALUE)
                .flatMap(this::handleTokenResponse)
                .flatMap(tokenResponse -> registerDevice(deviceName, tokenResponse))
                .flatMap(this::handleDeviceResponse);
    }

    @Override
    public Completable createRequest(String activationCode) {
        ActivationRequest activationRequest = new ActivationRequest(activationCode);
        // If post has not completed, the token and device id are still null here.
        return activationApi.activateDevice(activationToken, deviceId, activationRequest)
                .flatMapCompletable(this::checkActivationResult);
    }
}
